// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IManagedProject: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/**
 * The managed build part of a project: its configurations.
 */
public interface IManagedProject extends IBuildObject {

    IConfiguration[] getConfigurations();

    IConfiguration getConfiguration(String id);

    /** @return the default artifact name, <code>${ProjName}</code> */
    String getDefaultArtifactName();

    /** @return the project */
    IResource getOwner();

    IProjectType getProjectType();

    /** Creates a configuration deriving from <code>parent</code> (a build definitions' configuration). */
    IConfiguration createConfiguration(IConfiguration parent, String id);

    /** Creates a copy of <code>parent</code> (tool chain, tools, option values, resource infos) under a new id. */
    IConfiguration createConfigurationClone(IConfiguration parent, String id);

    void removeConfiguration(String id);
}
