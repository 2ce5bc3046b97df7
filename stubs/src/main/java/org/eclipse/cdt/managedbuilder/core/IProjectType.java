// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IProjectType: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A project type of the build definitions: its configurations.
 */
public interface IProjectType extends IBuildObject {

    IProjectType getSuperClass();

    boolean isAbstract();

    IConfiguration[] getConfigurations();

    IConfiguration getConfiguration(String id);

    /** @return the build artefact type (<code>buildArtefactType</code>), or <code>null</code> */
    String getBuildArtefactType();
}
