// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent (plain host).
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/** LOADED (read from <code>.cproject</code>; old is <code>null</code>) or APPLIED (old is the description before, <code>null</code> for a new project). */
public final class CProjectDescriptionEvent {

    public static final int ABOUT_TO_APPLY = 1;
    public static final int APPLIED = 1 << 1;
    public static final int COPY_CREATED = 1 << 2;
    public static final int DATA_APPLIED = 1 << 3;
    public static final int LOADED = 1 << 4;
    public static final int ALL = -1;

    private final int type;
    private final IProject project;
    private final ICProjectDescription newDes;
    private final ICProjectDescription oldDes;

    public CProjectDescriptionEvent(int type, IProject project, ICProjectDescription newDes, ICProjectDescription oldDes) {
        this.type = type;
        this.project = project;
        this.newDes = newDes;
        this.oldDes = oldDes;
    }

    public int getEventType() {
        return type;
    }

    public IProject getProject() {
        return project;
    }

    public ICProjectDescription getNewCProjectDescription() {
        return newDes;
    }

    public ICProjectDescription getOldCProjectDescription() {
        return oldDes;
    }
}
