// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IResource;

/**
 * The managed build information of an applied project description.
 */
public class ManagedBuildInfo implements IManagedBuildInfo {

    private final CProjectDescription description;

    public ManagedBuildInfo(CProjectDescription description) {
        this.description = description;
    }

    @Override
    public IManagedProject getManagedProject() {
        return description.getManagedProject();
    }

    @Override
    public IConfiguration getDefaultConfiguration() {
        ICConfigurationDescription active = description.getActiveConfiguration();
        return active == null ? null : ((CConfigurationDescription) active).getConfiguration();
    }

    @Override
    public void setDefaultConfiguration(IConfiguration configuration) {
        ICConfigurationDescription des = ((Configuration) configuration).getConfigurationDescription();
        if (des != null)
            description.setActiveConfiguration(des);
    }

    @Override
    public IConfiguration getSelectedConfiguration() {
        return getDefaultConfiguration();
    }

    @Override
    public IResource getOwner() {
        return description.getProject();
    }

    @Override
    public boolean isValid() {
        return description.getManagedProject() != null;
    }
}
