// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator (plain host).
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;

/** A makefile generator (the builder's <code>buildfileGenerator</code>). */
public interface IManagedBuilderMakefileGenerator {

    /**
     * Only methods are declared here, while the public CDT interface also defines string constants
     * for makefile syntax, such as COLON and DOT.
     */
    void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor);

    MultiStatus generateMakefiles(IResourceDelta delta) throws CoreException;

    MultiStatus regenerateMakefiles() throws CoreException;

    void generateDependencies() throws CoreException;

    void regenerateDependencies(boolean force) throws CoreException;

    /** @return the build directory, project relative */
    IPath getBuildWorkingDir();

    String getMakefileName();

    boolean isGeneratedResource(IResource resource);
}
