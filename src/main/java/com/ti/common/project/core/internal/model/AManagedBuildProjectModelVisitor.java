package com.ti.common.project.core.internal.model;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** Visits the configurations and resource configurations of a managed project; saves changes. */
public abstract class AManagedBuildProjectModelVisitor {

    /** @return <code>true</code> if the visit changed the build model. */
    protected abstract boolean visit(IConfiguration configuration, IManagedProject project) throws CoreException;

    /** @return <code>true</code> if the visit changed the build model. */
    protected abstract boolean visit(IResourceConfiguration resourceConfiguration, IManagedProject project)
            throws CoreException;

    /** @return <code>true</code> if a visit changed the build model (nothing visited for <code>null</code>). */
    public boolean visit(IManagedProject project) throws CoreException {
        boolean changesMade = false;
        for (IConfiguration configuration : project == null ? new IConfiguration[0] : project.getConfigurations()) {
            changesMade |= visit(configuration, project);
            for (IResourceConfiguration resourceConfiguration : configuration.getResourceConfigurations()) {
                changesMade |= visit(resourceConfiguration, project);
            }
        }
        if (changesMade) {
            CTIProjectCoreUtils.saveBuildInfo((IProject) project.getOwner());
        }
        return changesMade;
    }
}
