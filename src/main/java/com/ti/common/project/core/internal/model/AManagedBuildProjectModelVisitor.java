package com.ti.common.project.core.internal.model;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Visits the build model of a managed project: each configuration, then each of its resource
 * configurations (per file or folder settings). When a visit reports a change, the build
 * information of the project is saved at the end.
 */
public abstract class AManagedBuildProjectModelVisitor {

    /**
     * Visits a configuration.
     *
     * @return <code>true</code> if the visit changed the build model.
     * @throws CoreException To stop the walk.
     */
    protected abstract boolean visit(IConfiguration configuration, IManagedProject project) throws CoreException;

    /**
     * Visits a resource configuration.
     *
     * @return <code>true</code> if the visit changed the build model.
     * @throws CoreException To stop the walk.
     */
    protected abstract boolean visit(IResourceConfiguration resourceConfiguration, IManagedProject project)
            throws CoreException;

    /**
     * Walks the configurations and resource configurations of a managed project.
     *
     * @param project The managed project; <code>null</code> visits nothing.
     * @return <code>true</code> if any visit changed the build model.
     * @throws CoreException If a visit fails or the changes cannot be saved.
     */
    public boolean visit(IManagedProject project) throws CoreException {
        if (project == null) {
            return false;
        }

        boolean changesMade = false;
        for (IConfiguration configuration : project.getConfigurations()) {
            changesMade = visit(configuration, project) || changesMade;

            for (IResourceConfiguration resourceConfiguration : configuration.getResourceConfigurations()) {
                changesMade = visit(resourceConfiguration, project) || changesMade;
            }
        }

        if (changesMade) {
            IResource owner = project.getOwner();
            if (owner instanceof IProject) {
                CTIProjectCoreUtils.saveBuildInfo((IProject) owner);
            }
        }

        return changesMade;
    }
}
