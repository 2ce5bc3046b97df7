package com.ti.common.project.core.internal.events;

import java.util.List;

import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** Intercepts project events before the platform acts on them ({@link ProjectStateMonitor}). */
public interface IProjectEventInterceptor {

    /** @return A message to log about the import of an existing project (before it loads), or <code>null</code>. */
    String onProjectImportIntercepted(IProject project) throws CoreException;

    /** Called before the configurations are built. */
    void onProjectBuildIntercepted(List<IBuildConfiguration> configurations, int buildKind) throws CoreException;
}
