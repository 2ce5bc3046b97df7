// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.ITool (plain host).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

/** A tool of a tool chain or of a file's resource configuration. */
public interface ITool extends IHoldsOptions {

    /** @return the tool chain or resource configuration */
    IBuildObject getParent();

    ITool getSuperClass();

    /** @return the generator named by <code>commandLineGenerator</code>, else a default one */
    IManagedCommandLineGenerator getCommandLineGenerator();

    /** @return <code>command</code>, "" when none */
    String getToolCommand();

    /** @return <code>commandLinePattern</code>, by default <code>${COMMAND} ${FLAGS} ${OUTPUT_FLAG}${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}</code> */
    String getCommandLinePattern();

    /** @return <code>outputFlag</code>, "" when none */
    String getOutputFlag();

    /** @return <code>outputPrefix</code> of the tool, else of its primary output type; "" when none */
    String getOutputPrefix();

    /** @return whether an input type's <code>sources</code> hold the extension */
    boolean buildsFileType(String extension);

    /** @return the primary output type's first extension for an input it builds, else <code>null</code> */
    String getOutputExtension(String inputExtension);

    /** @return the output type with <code>primaryOutput="true"</code>, else the first; or <code>null</code> */
    IOutputType getPrimaryOutputType();

    /** @return the flags made from the option values, build macros resolved (see Tool) */
    String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) throws BuildException;
}
