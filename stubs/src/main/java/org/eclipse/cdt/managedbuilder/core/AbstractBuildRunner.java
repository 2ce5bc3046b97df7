// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.AbstractBuildRunner: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A build runner: the managed builder (<code>org.eclipse.cdt.managedbuilder.core.genmakebuilder</code>)
 * hands each build of the active configuration to the runner named by the builder's
 * <code>buildRunner</code> attribute.
 */
public abstract class AbstractBuildRunner {

    /**
     * Runs a build.
     *
     * @param kind the build kind of {@link IncrementalProjectBuilder}
     * @return whether the build succeeded
     */
    public abstract boolean invokeBuild(int kind, IProject project, IConfiguration configuration,
            IBuilder builder, IConsole console, IMarkerGenerator markerGenerator,
            IncrementalProjectBuilder projectBuilder, IProgressMonitor monitor) throws CoreException;
}
