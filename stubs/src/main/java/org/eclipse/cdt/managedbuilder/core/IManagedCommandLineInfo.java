// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** A command line. */
public interface IManagedCommandLineInfo {

    String getCommandLine();
}
