// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.ICDescriptor: plain host, only the members the project uses.
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The project storage of a C/C++ project (on its applied description).
 */
@Deprecated
public interface ICDescriptor {

    IProject getProject();

    /** @return the project storage module with this id (created when missing) */
    ICStorageElement getProjectStorageElement(String id) throws CoreException;

    /** Saves the description (<code>.cproject</code>). */
    void saveProjectData() throws CoreException;
}
