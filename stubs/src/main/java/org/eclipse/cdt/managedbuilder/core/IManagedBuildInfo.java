// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** The managed build information of a project. */
public interface IManagedBuildInfo {

    IManagedProject getManagedProject();

    /** @return the active configuration */
    IConfiguration getDefaultConfiguration();
}
