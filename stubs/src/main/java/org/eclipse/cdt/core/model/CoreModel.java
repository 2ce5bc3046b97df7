// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.model.CoreModel (plain host).
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** The C model: C projects and project descriptions (see CProjectDescriptionManager). */
public class CoreModel {

    private static final CoreModel INSTANCE = new CoreModel();

    public static CoreModel getDefault() {
        return INSTANCE;
    }

    /** @return the C project, <code>null</code> for a project without the C nature */
    public ICProject create(IProject project) {
        try {
            return project.isAccessible() && project.hasNature(CProjectNature.C_NATURE_ID) ? () -> project : null;
        } catch (CoreException e) {
            return null;
        }
    }

    /** @return a writable copy of the applied description, or <code>null</code> */
    public ICProjectDescription getProjectDescription(IProject project) {
        return getProjectDescription(project, true);
    }

    /** @return a writable copy, or (<code>write</code> false) the applied description; <code>null</code> when none */
    public ICProjectDescription getProjectDescription(IProject project, boolean write) {
        return CProjectDescriptionManager.getInstance().getProjectDescription(project, write);
    }

    /** Applies the description, writes <code>.cproject</code>, fires APPLIED. */
    public void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException {
        CProjectDescriptionManager.getInstance().setProjectDescription(project, des, 0, null);
    }

    /** @param eventTypes a mask of CProjectDescriptionEvent types (LOADED | APPLIED) */
    public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
        CProjectDescriptionManager.getInstance().addCProjectDescriptionListener(listener, eventTypes);
    }

    public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
        CProjectDescriptionManager.getInstance().removeCProjectDescriptionListener(listener);
    }
}
