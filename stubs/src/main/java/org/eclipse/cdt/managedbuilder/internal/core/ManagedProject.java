// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ManagedProject: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.DescriptionXml;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.core.resources.IResource;

/**
 * The managed project of a project description: one configuration per configuration description.
 */
public class ManagedProject implements IManagedProject {

    private final CProjectDescription description;
    private ProjectType projectType;

    public ManagedProject(CProjectDescription description, ProjectType projectType) {
        this.description = description;
        this.projectType = projectType;
    }

    public CProjectDescription getDescription() {
        return description;
    }

    @Override
    public String getId() {
        return description.getProject().getName();
    }

    @Override
    public String getName() {
        return description.getProject().getName();
    }

    @Override
    public String getBaseId() {
        return getId();
    }

    @Override
    public IConfiguration[] getConfigurations() {
        List<IConfiguration> l = new ArrayList<IConfiguration>();
        for (CConfigurationDescription c : description.getConfigurationList())
            if (c.getConfiguration() != null)
                l.add(c.getConfiguration());
        return l.toArray(new IConfiguration[l.size()]);
    }

    @Override
    public IConfiguration getConfiguration(String id) {
        for (IConfiguration c : getConfigurations())
            if (c.getId().equals(id))
                return c;
        return null;
    }

    @Override
    public String getDefaultArtifactName() {
        return CdtVariableResolver.createVariableReference(CdtVariableResolver.VAR_PROJ_NAME);
    }

    @Override
    public IResource getOwner() {
        return description.getProject();
    }

    @Override
    public IProjectType getProjectType() {
        return projectType;
    }

    public void setProjectType(ProjectType projectType) {
        this.projectType = projectType;
    }

    @Override
    public IConfiguration createConfiguration(IConfiguration parent, String id) {
        Configuration p = (Configuration) parent;
        if (!p.isExtensionElement() && p.getConfigurationDescription() != null)
            return createConfigurationClone(parent, id);
        Configuration c = new Configuration(this, p, id, p.getName(), false);
        if (projectType == null)
            projectType = (ProjectType) p.getProjectType();
        CConfigurationDescription des = new CConfigurationDescription(description, id, p.getName(), null);
        des.setConfiguration(c);
        description.addConfiguration(des);
        return c;
    }

    @Override
    public IConfiguration createConfigurationClone(IConfiguration parent, String id) {
        ICConfigurationDescription base = ((Configuration) parent).getConfigurationDescription();
        CConfigurationDescription des = DescriptionXml.copyConfiguration(description, (CConfigurationDescription) base,
                id, parent.getName());
        description.addConfiguration(des);
        return des.getConfiguration();
    }

    @Override
    public void removeConfiguration(String id) {
        ICConfigurationDescription c = description.getConfigurationById(id);
        if (c != null)
            description.removeConfiguration(c);
    }
}
