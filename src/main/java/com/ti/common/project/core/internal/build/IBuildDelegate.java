package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * A delegate contributed through the extension point
 * <code>com.ti.ccstudio.project.core.buildDelegates</code> that is called around each build of a
 * configuration.
 */
public interface IBuildDelegate {

    /**
     * Called before the configuration is built (also before a clean that has nothing to do).
     *
     * @throws CoreException To fail the build.
     */
    void preBuildHook(IProject project, IConfiguration configuration) throws CoreException;

    /**
     * Called after the configuration was built.
     *
     * @throws CoreException To fail the build.
     */
    void postBuildHook(IProject project, IConfiguration configuration) throws CoreException;
}
