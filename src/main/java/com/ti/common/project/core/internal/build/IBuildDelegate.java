package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** A delegate of the extension point <code>buildDelegates</code>, called around each build of a configuration. */
public interface IBuildDelegate {

    /** Called before the build; an exception fails it. */
    void preBuildHook(IProject project, IConfiguration configuration) throws CoreException;

    /** Called after the build; an exception fails it. */
    void postBuildHook(IProject project, IConfiguration configuration) throws CoreException;
}
