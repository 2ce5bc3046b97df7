// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IBuilder (plain host).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.runtime.CoreException;

/** The builder of a tool chain. */
public interface IBuilder extends IBuildObject {

    IToolChain getParent();

    /** @return <code>command</code>, "make" when none */
    String getCommand();

    /** @return <code>arguments</code>, "" when none */
    String getArguments();

    void setBuildPath(String path);

    /** @return a new instance of the <code>buildRunner</code> class, or <code>null</code> */
    AbstractBuildRunner getBuildRunner() throws CoreException;

    /** @return a new instance of the <code>buildfileGenerator</code> class, or <code>null</code> */
    IManagedBuilderMakefileGenerator getBuildFileGenerator();
}
