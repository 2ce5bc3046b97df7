// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.ICDescriptor (plain host).
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.core.runtime.CoreException;

/** The project storage of a C/C++ project's applied description. */
@Deprecated
public interface ICDescriptor {

    /** @return the project storage module (made when missing) */
    ICStorageElement getProjectStorageElement(String id) throws CoreException;

    /** Applies the description again and writes <code>.cproject</code>. */
    void saveProjectData() throws CoreException;
}
