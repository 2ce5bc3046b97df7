package com.ti.common.project.core.internal.events;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Listener of project state changes, registered with
 * {@link ProjectStateMonitor#addListener(AProjectStateAdapter)}. Every callback does nothing
 * here; sub-classes override those they need. Exceptions thrown by a callback are logged by the
 * monitor.
 */
public abstract class AProjectStateAdapter {

    /**
     * Called once the project description of a project has loaded (workspace start, project
     * opened, imported or created).
     *
     * @throws CoreException On failure.
     */
    public void onProjectLoaded(ICProjectDescription projectDescription) throws CoreException {
    }

    /**
     * Called when a loaded project is closed, deleted or removed from the workspace.
     *
     * @throws CoreException On failure.
     */
    public void onProjectUnloaded(IProject project) throws CoreException {
    }

    /**
     * Called after an existing project was imported into the workspace and its description
     * loaded.
     *
     * @throws CoreException On failure.
     */
    public void onProjectImported(ICProjectDescription projectDescription) throws CoreException {
    }

    /**
     * Called when a project description was applied with another active configuration.
     *
     *            <code>null</code>.
     * @throws CoreException On failure.
     */
    public void onActiveConfigurationChanged(ICProjectDescription projectDescription,
            ICConfigurationDescription newActiveConfiguration,
            ICConfigurationDescription previousActiveConfiguration) throws CoreException {
    }

    /**
     * Called before a loaded project is built.
     *
     * @param buildKind The build kind (see IncrementalProjectBuilder).
     * @throws CoreException On failure.
     */
    public void onProjectBuild_Pre(ICProjectDescription projectDescription, int buildKind) throws CoreException {
    }

    /**
     * Called after a loaded project was built.
     *
     * @param buildKind The build kind (see IncrementalProjectBuilder).
     * @throws CoreException On failure.
     */
    public void onProjectBuild_Post(ICProjectDescription projectDescription, int buildKind) throws CoreException {
    }

    /**
     * Called when a file was added to a loaded project.
     *
     * @throws CoreException On failure.
     */
    public void onFileAdded(IFile file, IProject project) throws CoreException {
    }

    /**
     * Called when a file was removed from a loaded project.
     *
     * @throws CoreException On failure.
     */
    public void onFileRemoved(IFile file, IProject project) throws CoreException {
    }
}
