// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IResourceInfo: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

/**
 * Settings of a file or folder in a configuration.
 */
public interface IResourceInfo extends IBuildObject {

    IConfiguration getParent();

    /** @return the project relative path (empty for the root folder) */
    IPath getPath();

    /** @return whether it (or a parent folder) is excluded from the build */
    boolean isExcluded();

    void setExclude(boolean excluded);

    /** @return its tools */
    ITool[] getTools();

    /** @return the tool with this id, or <code>null</code> */
    ITool getTool(String id);
}
