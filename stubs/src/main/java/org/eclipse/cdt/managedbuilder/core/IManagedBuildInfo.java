// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/**
 * The managed build information of a project.
 */
public interface IManagedBuildInfo {

    IManagedProject getManagedProject();

    /** @return the active configuration */
    IConfiguration getDefaultConfiguration();

    /** Makes a configuration the active one. */
    void setDefaultConfiguration(IConfiguration configuration);

    /** @return the active configuration, as {@link #getDefaultConfiguration()} */
    IConfiguration getSelectedConfiguration();

    /** @return the project */
    IResource getOwner();

    /** @return whether it has a managed project */
    boolean isValid();
}
