package com.ti.common.project.core.internal.events;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** Listener of project state changes ({@link ProjectStateMonitor}); every callback does nothing here. */
public abstract class AProjectStateAdapter {

    /** A project description has loaded. */
    public void onProjectLoaded(ICProjectDescription projectDescription) throws CoreException {
    }

    /** A loaded project was closed, deleted or removed. */
    public void onProjectUnloaded(IProject project) throws CoreException {
    }

    /** An existing project was imported and its description loaded. */
    public void onProjectImported(ICProjectDescription projectDescription) throws CoreException {
    }

    /** A description was applied with another active configuration (previous may be <code>null</code>). */
    public void onActiveConfigurationChanged(ICProjectDescription projectDescription,
            ICConfigurationDescription newActiveConfiguration,
            ICConfigurationDescription previousActiveConfiguration) throws CoreException {
    }

    /** A loaded project is about to be built (build kind of IncrementalProjectBuilder). */
    public void onProjectBuild_Pre(ICProjectDescription projectDescription, int buildKind) throws CoreException {
    }

    /** A loaded project was built. */
    public void onProjectBuild_Post(ICProjectDescription projectDescription, int buildKind) throws CoreException {
    }

    /** A file was added to a loaded project. */
    public void onFileAdded(IFile file, IProject project) throws CoreException {
    }

    /** A file was removed from a loaded project. */
    public void onFileRemoved(IFile file, IProject project) throws CoreException {
    }
}
