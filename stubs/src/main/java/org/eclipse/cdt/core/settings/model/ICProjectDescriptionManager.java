// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager: plain host, only the members the project uses.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Gives and applies project descriptions.
 */
public interface ICProjectDescriptionManager {

    /** Apply even when nothing changed. */
    int SET_FORCE = 1;

    /** Apply without writing <code>.cproject</code>. */
    int SET_NO_SERIALIZE = 1 << 1;

    /** Give a writable description. */
    int GET_WRITABLE = 1 << 2;

    /** Give a description only if it is already loaded. */
    int GET_IF_LOADDED = 1 << 3;

    ICProjectDescription getProjectDescription(IProject project, boolean write);

    ICProjectDescription getProjectDescription(IProject project, int flags);

    void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException;

    void setProjectDescription(IProject project, ICProjectDescription des, int flags, IProgressMonitor monitor)
            throws CoreException;

    ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException;

    void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes);

    void removeCProjectDescriptionListener(ICProjectDescriptionListener listener);
}
