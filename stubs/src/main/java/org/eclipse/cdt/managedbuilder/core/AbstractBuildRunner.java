// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.AbstractBuildRunner (plain host).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** A build runner: the managed builder hands it each build of the active configuration (builder attribute <code>buildRunner</code>). */
public abstract class AbstractBuildRunner {

    /** @return whether the build succeeded */
    public abstract boolean invokeBuild(int kind, IProject project, IConfiguration configuration, IBuilder builder,
            IConsole console, IMarkerGenerator markerGenerator, IncrementalProjectBuilder projectBuilder,
            IProgressMonitor monitor) throws CoreException;
}
