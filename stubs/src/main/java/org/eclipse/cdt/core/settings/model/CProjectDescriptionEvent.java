// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent: plain host, only the members the project uses.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/**
 * A project description event: LOADED (read from <code>.cproject</code>; no old description) or
 * APPLIED (set; the old description is the one before, <code>null</code> for a new project).
 */
public final class CProjectDescriptionEvent {

    public static final int ABOUT_TO_APPLY = 1;
    public static final int APPLIED = 1 << 1;
    public static final int COPY_CREATED = 1 << 2;
    public static final int DATA_APPLIED = 1 << 3;
    public static final int LOADED = 1 << 4;
    public static final int ALL = -1;

    private final int type;
    private final IProject project;
    private final ICProjectDescription newDescription;
    private final ICProjectDescription oldDescription;

    public CProjectDescriptionEvent(int type, IProject project, ICProjectDescription newDescription,
            ICProjectDescription oldDescription) {
        this.type = type;
        this.project = project;
        this.newDescription = newDescription;
        this.oldDescription = oldDescription;
    }

    public int getEventType() {
        return type;
    }

    public IProject getProject() {
        return project;
    }

    /** @return the new (loaded or applied) description */
    public ICProjectDescription getNewCProjectDescription() {
        return newDescription;
    }

    /** @return the description before, or <code>null</code> */
    public ICProjectDescription getOldCProjectDescription() {
        return oldDescription;
    }

    /** @return the applied description (the new one) */
    public ICProjectDescription getAppliedCProjectDescription() {
        return newDescription;
    }

    @Override
    public String toString() {
        return "CProjectDescriptionEvent[" + type + ", " + (project == null ? null : project.getName()) + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
