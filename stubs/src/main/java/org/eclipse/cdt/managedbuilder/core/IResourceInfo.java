// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IResourceInfo (plain host).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

/** Settings of a file or folder of a configuration. */
public interface IResourceInfo extends IBuildObject {

    IConfiguration getParent();

    /** @return the project relative path (empty for the root folder) */
    IPath getPath();

    /** @return a file's own tools; a folder's are the configuration's */
    ITool[] getTools();
}
