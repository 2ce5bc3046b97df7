package com.ti.common.project.core.internal.events;

import java.util.List;

import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Intercepts project events before the platform acts on them. Registered with
 * {@link ProjectStateMonitor#addInterceptor(IProjectEventInterceptor)}.
 */
public interface IProjectEventInterceptor {

    /**
     * Called when an existing project (its <code>.cproject</code> already present) comes into the
     * workspace, before its project description is loaded.
     *
     * @return A message about the interception to be logged, or <code>null</code> if none.
     * @throws CoreException If the interception fails; it is logged.
     */
    String onProjectImportIntercepted(IProject project) throws CoreException;

    /**
     * Called before a build of the given configurations is started.
     *
     * @param buildKind The build kind (see IncrementalProjectBuilder).
     * @throws CoreException If the interception fails; it is logged.
     */
    void onProjectBuildIntercepted(List<IBuildConfiguration> configurations, int buildKind) throws CoreException;
}
