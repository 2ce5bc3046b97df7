// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IManagedProject (plain host).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/** The managed build part of a project. */
public interface IManagedProject extends IBuildObject {

    IConfiguration[] getConfigurations();

    /** @return <code>${ProjName}</code> */
    String getDefaultArtifactName();

    /** @return the project */
    IResource getOwner();

    /** @return a copy of <code>parent</code> (new ids for its parts, same name) with its own configuration description */
    IConfiguration createConfigurationClone(IConfiguration parent, String id);

    void removeConfiguration(String id);
}
