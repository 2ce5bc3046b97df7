// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.model.CProject: plain host, only the members the project uses.
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;

/**
 * The C model element of a project.
 */
public class CProject implements ICProject {

    private final IProject project;

    public CProject(IProject project) {
        this.project = project;
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public String getElementName() {
        return project.getName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CProject && ((CProject) o).project.equals(project);
    }

    @Override
    public int hashCode() {
        return project.hashCode();
    }
}
