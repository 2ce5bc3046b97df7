// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.CCProjectNature: plain host, only the members the project uses.
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The nature <code>org.eclipse.cdt.core.ccnature</code>.
 */
public class CCProjectNature implements IProjectNature {

    public static final String CC_NATURE_ID = "org.eclipse.cdt.core.ccnature"; //$NON-NLS-1$

    private IProject project;

    @Override
    public void configure() {
    }

    @Override
    public void deconfigure() {
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public void setProject(IProject project) {
        this.project = project;
    }
}
