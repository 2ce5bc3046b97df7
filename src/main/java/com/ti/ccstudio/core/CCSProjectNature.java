package com.ti.ccstudio.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature <code>com.ti.ccstudio.core.ccsNature</code> that marks a project of this plug-in. It
 * adds no builder: the project builds with the managed builder of its other natures.
 */
public class CCSProjectNature implements IProjectNature {

    private IProject project;

    @Override
    public void configure() throws CoreException {
    }

    @Override
    public void deconfigure() throws CoreException {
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
