// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** Makes a tool's command line. */
public interface IManagedCommandLineGenerator {

    IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags, String outputFlag,
            String outputPrefix, String outputName, String[] inputResources, String commandLinePattern);
}
