// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.ITool: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

/**
 * A tool (compiler, linker, ...) of a tool chain or of a resource configuration.
 */
public interface ITool extends IHoldsOptions {

    /** @return the tool chain or resource configuration the tool belongs to */
    IBuildObject getParent();

    /** @return the tool it derives from, or <code>null</code> */
    ITool getSuperClass();

    boolean isExtensionElement();

    /** @return the command line generator named by the build definitions, or a default one */
    IManagedCommandLineGenerator getCommandLineGenerator();

    /** @return the command (<code>command</code> attribute) */
    String getToolCommand();

    void setToolCommand(String command);

    /** @return the command line pattern, by default <code>${COMMAND} ${FLAGS} ${OUTPUT_FLAG}${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}</code> */
    String getCommandLinePattern();

    /** @return the output flag (<code>outputFlag</code> attribute), "" when none */
    String getOutputFlag();

    /** @return the output prefix of the primary output type, "" when none */
    String getOutputPrefix();

    /** @return the extensions of the sources of its input types */
    String[] getAllInputExtensions();

    /** @return the extensions of the primary input type (all input extensions when none is primary) */
    String[] getPrimaryInputExtensions();

    /** @return whether it takes files of this extension as input */
    boolean buildsFileType(String extension);

    /** @return whether one of its output types gives files of this extension */
    boolean producesFileType(String extension);

    /** @return the extension of the output made from an input of this extension, or <code>null</code> */
    String getOutputExtension(String inputExtension);

    /** @return all output extensions */
    String[] getAllOutputExtensions();

    IInputType[] getInputTypes();

    IOutputType[] getOutputTypes();

    /** @return the output type with this id (own or inherited), or <code>null</code> */
    IOutputType getOutputTypeById(String id);

    /** @return the primary output type, or <code>null</code> */
    IOutputType getPrimaryOutputType();

    /**
     * @return the flags made from the option values, build macros resolved
     */
    String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) throws BuildException;
}
