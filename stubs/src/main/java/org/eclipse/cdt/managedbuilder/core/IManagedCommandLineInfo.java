// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool command line and its parts.
 */
public interface IManagedCommandLineInfo {

    String getCommandLine();

    String getCommandLinePattern();

    String getCommandName();

    String getFlags();

    String getOutputFlag();

    String getOutputPrefix();

    String getOutput();

    String getInputs();
}
