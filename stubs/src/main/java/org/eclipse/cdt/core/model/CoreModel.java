// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.model.CoreModel: plain host, only the members the project uses.
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The C model: C projects and project descriptions (see CProjectDescriptionManager).
 */
public class CoreModel {

    private static final CoreModel INSTANCE = new CoreModel();

    public static CoreModel getDefault() {
        return INSTANCE;
    }

    /** @return the C project, or <code>null</code> when the project has no C nature */
    public ICProject create(IProject project) {
        if (project == null || !hasCNature(project))
            return null;
        return new CProject(project);
    }

    public static boolean hasCNature(IProject project) {
        try {
            return project.isAccessible() && project.hasNature(CProjectNature.C_NATURE_ID);
        } catch (CoreException e) {
            return false;
        }
    }

    public static boolean hasCCNature(IProject project) {
        try {
            return project.isAccessible() && project.hasNature(CCProjectNature.CC_NATURE_ID);
        } catch (CoreException e) {
            return false;
        }
    }

    /** @return a writable copy of the project's description, or <code>null</code> */
    public ICProjectDescription getProjectDescription(IProject project) {
        return getProjectDescription(project, true);
    }

    /** @return a writable copy, or (<code>write</code> false) the applied description; <code>null</code> when none */
    public ICProjectDescription getProjectDescription(IProject project, boolean write) {
        return CProjectDescriptionManager.getInstance().getProjectDescription(project, write);
    }

    /** Applies the description and writes <code>.cproject</code>. */
    public void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException {
        CProjectDescriptionManager.getInstance().setProjectDescription(project, des);
    }

    public void setProjectDescription(IProject project, ICProjectDescription des, boolean force,
            IProgressMonitor monitor) throws CoreException {
        CProjectDescriptionManager.getInstance().setProjectDescription(project, des,
                force ? ICProjectDescriptionManager.SET_FORCE : 0, monitor);
    }

    /** @return a new writable description (a copy of the existing one when <code>loadIfExists</code>) */
    public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException {
        return CProjectDescriptionManager.getInstance().createProjectDescription(project, loadIfExists);
    }

    public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists, boolean creating)
            throws CoreException {
        return createProjectDescription(project, loadIfExists);
    }

    public ICProjectDescriptionManager getProjectDescriptionManager() {
        return CProjectDescriptionManager.getInstance();
    }

    /**
     * Registers a listener for the event types (a mask of CProjectDescriptionEvent constants, e.g.
     * <code>LOADED | APPLIED</code>).
     */
    public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
        CProjectDescriptionManager.getInstance().addCProjectDescriptionListener(listener, eventTypes);
    }

    public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
        CProjectDescriptionManager.getInstance().removeCProjectDescriptionListener(listener);
    }
}
