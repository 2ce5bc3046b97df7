// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ManagedProject (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.DescriptionXml;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IResource;

/** The managed project of a project description (also its managed build information): one configuration per configuration description. */
public class ManagedProject implements IManagedProject, IManagedBuildInfo {

    private final CProjectDescription description;
    private final String projectTypeId;

    public ManagedProject(CProjectDescription description, String projectTypeId) {
        this.description = description;
        this.projectTypeId = projectTypeId;
    }

    public String getProjectTypeId() {
        return projectTypeId;
    }

    @Override
    public String getId() {
        return description.getProject().getName();
    }

    @Override
    public String getName() {
        return getId();
    }

    @Override
    public String getBaseId() {
        return getId();
    }

    @Override
    public IConfiguration[] getConfigurations() {
        return description.getConfigurationList().stream().map(CConfigurationDescription::getConfiguration)
                .filter(c -> c != null).toArray(IConfiguration[]::new);
    }

    @Override
    public String getDefaultArtifactName() {
        return "${ProjName}";
    }

    @Override
    public IResource getOwner() {
        return description.getProject();
    }

    /** Adds a configuration (and its description) deriving from a build definitions' configuration, on its tool chain. */
    public Configuration createConfiguration(IConfiguration parent, String id) {
        Configuration c = new Configuration(this, (Configuration) parent, id, parent.getName());
        description.addConfiguration(new CConfigurationDescription(description, id, parent.getName(), c));
        return c;
    }

    @Override
    public IConfiguration createConfigurationClone(IConfiguration parent, String id) {
        CConfigurationDescription des = DescriptionXml.copyConfiguration(description,
                ((Configuration) parent).getConfigurationDescription(), id);
        description.addConfiguration(des);
        return des.getConfiguration();
    }

    @Override
    public void removeConfiguration(String id) {
        description.removeConfiguration(description.getConfigurationById(id));
    }

    @Override
    public IManagedProject getManagedProject() {
        // Managed build information and managed project are one object here, so this returns
        // itself; in CDT they are separate objects, with ManagedBuildInfo holding the
        // ManagedProject.
        return this;
    }

    @Override
    public IConfiguration getDefaultConfiguration() {
        CConfigurationDescription active = (CConfigurationDescription) description.getActiveConfiguration();
        return active == null ? null : active.getConfiguration();
    }
}
