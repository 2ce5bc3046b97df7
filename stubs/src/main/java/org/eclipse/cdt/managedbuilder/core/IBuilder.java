// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IBuilder: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.runtime.CoreException;

/**
 * The builder of a tool chain: the command (make), its arguments and build path, the build runner
 * and the makefile generator.
 */
public interface IBuilder extends IBuildObject {

    /** @return the tool chain it belongs to */
    IToolChain getParent();

    IBuilder getSuperClass();

    boolean isExtensionElement();

    /** @return the build command (<code>command</code> attribute, "make" when none) */
    String getCommand();

    void setCommand(String command);

    /** @return the arguments, "" when none */
    String getArguments();

    void setArguments(String arguments);

    /** @return the build path (may hold macros), or <code>null</code> */
    String getBuildPath();

    void setBuildPath(String path);

    /** @return the build runner named by <code>buildRunner</code>, or <code>null</code> */
    AbstractBuildRunner getBuildRunner() throws CoreException;

    /**
     * @return the makefile generator named by <code>buildfileGenerator</code> (or
     *         <code>makefileGenerator</code>), a new instance, or <code>null</code>
     */
    IManagedBuilderMakefileGenerator getBuildFileGenerator();

    /** @return whether builds are run on resource changes (<code>autoBuildEnabled</code>, false by default) */
    boolean isAutoBuildEnable();

    /** @return whether the makefiles are generated (true unless <code>isManagedBuildOn="false"</code>) */
    boolean isManagedBuildOn();
}
