package com.ti.ccstudio.project.core.internal.legacy;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IConvertManagedBuildObject;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Responsible for converting a legacy toolchain.
 * <p>
 * The conversion is scheduled as a background job. The toolchain's configuration is
 * re-initialized from a clone of itself, using a codegen tool version supported by the
 * selected device.
 * </p>
 */
public class LegacyToolchainConverter implements IConvertManagedBuildObject {

    /**
     * Background job that performs the migration of legacy toolchains.
     */
    private class MigrationJob extends Job {
        private IToolChain toolChain;

        /**
         * Creates a job for migrating toolchains.
         */
        public MigrationJob() {
            super(ProjectCoreMessages.legacyToolchainConverter_jobName);
            // The build rule keeps this job from running at the same time as a workspace build.
            setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
        }

        /**
         * Schedules a migration of the specified toolchain.
         *
         * @param toolChain the toolchain to migrate.
         */
        public void scheduleMigration(IToolChain toolChain) {
            this.toolChain = toolChain;
            schedule();
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // This stays false when migrateToolChain throws. In that case the exception is logged
            // and an error status is still returned.
            boolean success = false;
            try {
                success = migrateToolChain(toolChain);
            }
            catch (CoreException cx) {
                ProjectCorePlugin.log(null, cx);
            }

            if (!success) {
                IConfiguration configuration = toolChain.getParent();
                IProject project = (IProject)configuration.getManagedProject().getOwner();
                // The message receives, in order, the configuration name, the project name and the
                // log file name.
                Object[] args = {configuration.getName(), project.getName(), "project.log"};
                return new Status(
                    IStatus.ERROR,
                    "com.ti.ccstudio.project.core",
                    0,
                    NLS.bind(ProjectCoreMessages.legacyToolchainConverter_error, args),
                    null
                );
            }
            return Status.OK_STATUS;
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.core.IConvertManagedBuildObject#convert
     *     (org.eclipse.cdt.managedbuilder.core.IBuildObject, java.lang.String, java.lang.String, boolean)
     */
    public IBuildObject convert(IBuildObject buildObj, String fromId, String toId,
            boolean isConfirmed) {

        // Don't convert if wrong type object
        if (!(buildObj instanceof IToolChain)) {
            return buildObj;
        }

        // Each conversion gets a job of its own, which keeps its toolchain.
        new MigrationJob().scheduleMigration((IToolChain)buildObj);

        // The same object is returned unchanged, because the actual migration happens later in the
        // background job.
        return buildObj;
    }

    /**
     * Migrates the configuration of the specified toolchain. A temporary clone of the
     * configuration is created and used to re-initialize the configuration with a supported
     * codegen tool version; the clone is removed afterwards.
     *
     * @param toolChain the toolchain to migrate.
     *
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     *
     * @throws CoreException if an error occurs.
     */
    private boolean migrateToolChain(IToolChain toolChain) throws CoreException {
        final IToolChain capturedToolChain = toolChain;

        IConfiguration sourceConfiguration = toolChain.getParent();
        final IManagedProject project = sourceConfiguration.getManagedProject();

        // This is a one-element array because the anonymous runnable cannot assign to a local
        // variable of the enclosing method.
        final boolean[] success = new boolean[1];
        // Running inside the workspace batches the clone, re-initialization and removal into a
        // single resource operation.
        ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                IConfiguration sourceConfiguration = capturedToolChain.getParent();
                // The original configuration stays the target. The sourceConfiguration variable is
                // later pointed at the clone, so settings are read from the copy while the
                // original is re-initialized.
                IConfiguration targetConfiguration = sourceConfiguration;

                // Get the selected device
                Device device = ProjectCoreUtils.getDevice(sourceConfiguration);
                if (device == null) {
                    // Without a device, success stays false, so the job reports an error.
                    return;
                }

                // Get the selected codegen version
                Version sourceCodegenToolVersion = ProjectCoreUtils.getCodegenVersion(sourceConfiguration);

                // Get the selected toolchain type
                ICommonTypes.ToolChain commonToolChain = CTIProjectCoreUtils.getToolChain(sourceConfiguration);

                // Get a codegen version suitable for target configuration.
                Version targetCodegenToolVersion = CodegenToolDiscoveryManager.INSTANCE.findSupportedCodegenToolVersion(
                    device, sourceCodegenToolVersion
                );
                // If no supported version matches the project's current codegen version, fall back
                // to the highest version supported for this device and toolchain type.
                if (targetCodegenToolVersion == null) {
                    targetCodegenToolVersion = CodegenToolDiscoveryManager.INSTANCE.getHighestSupportedToolVersion(
                        device, commonToolChain
                    );
                }

                // Get the root configuration that is used as an archetype for
                // other configurations
                IConfiguration baseConfiguration = CTIProjectCoreUtils.getRootSuperClass(sourceConfiguration);

                // Generate new ID based on the base configuration ID
                String obsoleteConfigurationId = CTIProjectCoreUtils.generateChildId(baseConfiguration);

                // Duplicate configuration, which effectively is a clone
                // of the source configuration.
                sourceConfiguration = project.createConfigurationClone(sourceConfiguration, obsoleteConfigurationId);

                // Only the codegen version is passed. The other initializer arguments are left
                // null.
                Map<String, Object> args = CCSInitializerCommand.createArguments(
                    null, null, null, targetCodegenToolVersion, null
                );
                try {
                    success[0] = CommonProjectCorePlugin.getDefault()
                        .getConfigurationInitializer(targetConfiguration)
                        .initializeFromExisting(sourceConfiguration, true, args);
                } finally {
                    // The temporary clone is removed whether or not initialization succeeded.
                    project.removeConfiguration(obsoleteConfigurationId);
                }

                // Store settings in project
                ManagedBuildManager.saveBuildInfo((IProject)project.getOwner(), true);
            }

        }, new NullProgressMonitor());
        // This is false if no device was found or if the initializer reported failure.
        return success[0];
    }
}
