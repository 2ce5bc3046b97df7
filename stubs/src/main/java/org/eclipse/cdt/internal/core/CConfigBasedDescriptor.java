// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.CConfigBasedDescriptor: plain host, only the members the project uses.
package org.eclipse.cdt.internal.core;

import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A descriptor on the project's applied description: storage modules of the project, saved by
 * applying the description again.
 */
@SuppressWarnings("deprecation")
public class CConfigBasedDescriptor implements ICDescriptor {

    private final IProject project;

    public CConfigBasedDescriptor(IProject project) {
        this.project = project;
    }

    private CProjectDescription des() throws CoreException {
        CProjectDescription d = CProjectDescriptionManager.getInstance().getApplied(project, true);
        if (d == null)
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", "Not a C/C++ project: " //$NON-NLS-1$ //$NON-NLS-2$
                    + project.getName()));
        return d;
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public ICStorageElement getProjectStorageElement(String id) throws CoreException {
        return des().getStorage(id, true);
    }

    @Override
    public void saveProjectData() throws CoreException {
        CProjectDescriptionManager.getInstance().setProjectDescription(project, des());
    }
}
