// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.CProjectNature (plain host).
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/** The natures <code>org.eclipse.cdt.core.cnature</code>, <code>ccnature</code> and <code>org.eclipse.cdt.managedbuilder.core.managedBuildNature</code>. */
public class CProjectNature implements IProjectNature {

    public static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature";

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
