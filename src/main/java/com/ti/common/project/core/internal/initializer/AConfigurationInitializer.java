package com.ti.common.project.core.internal.initializer;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/** Initializes a build configuration (tool chain, tools, options), new or from an existing one, through hooks. */
public abstract class AConfigurationInitializer {

    /** The description of the configuration to initialize. */
    protected final ICConfigurationDescription configurationDescription;

    /** The configuration to initialize. */
    protected IConfiguration configuration;

    /** The project of the configuration. */
    protected IProject project;

    /** The project description holding the configuration. */
    protected ICProjectDescription projectDescription;

    protected AConfigurationInitializer(ICConfigurationDescription configurationDescription) {
        this(configurationDescription, ManagedBuildManager.getConfigurationForDescription(configurationDescription));
    }

    /** @deprecated Give the configuration description. */
    @Deprecated
    protected AConfigurationInitializer(IConfiguration configuration) {
        this(ManagedBuildManager.getDescriptionForConfiguration(configuration), configuration);
    }

    private AConfigurationInitializer(ICConfigurationDescription description, IConfiguration configuration) {
        this.configurationDescription = description;
        this.configuration = configuration;
        this.projectDescription = description == null ? null : description.getProjectDescription();
        this.project = projectDescription != null ? projectDescription.getProject()
                : configuration.getOwner().getProject();
    }

    /** @return <code>false</code> if initializing the new configuration (executable by default) failed (logged). */
    public boolean initialize(Map<String, Object> args) throws CoreException {
        return run(args != null ? args : new HashMap<>(), null, false);
    }

    /** @return <code>false</code> if re-initializing from the source (a clone if itself) failed (logged). */
    public boolean initializeFromExisting(IConfiguration source, boolean copyBuildOptions, Map<String, Object> args)
            throws CoreException {
        IManagedProject managedProject = configuration.getManagedProject();
        boolean isSelf = source.getId().equals(configuration.getId());
        String temporaryId = isSelf
                ? CTIProjectCoreUtils.generateChildId(CTIProjectCoreUtils.getRootSuperClass(configuration)) : null;
        try {
            return run(args != null ? args : new HashMap<>(),
                    isSelf ? managedProject.createConfigurationClone(configuration, temporaryId) : source,
                    copyBuildOptions);
        } finally {
            if (isSelf) {
                managedProject.removeConfiguration(temporaryId);
            }
        }
    }

    private boolean run(Map<String, Object> args, IConfiguration s_configuration, boolean copyBuildOptions)
            throws CoreException {
        try {
            if (s_configuration != null) {
                // the arguments not given come from the source configuration
                Map<String, Object> stored = new HashMap<>();
                CTIInitializerCommand.setToolVersion(ProjectCoreUtils.getCodegenVersion(s_configuration), stored);
                CTIInitializerCommand.setOutputType(ProjectCoreUtils.getOutputType(s_configuration), stored);
                CTIInitializerCommand.setEndianness(ProjectCoreUtils.getEndianness(s_configuration), stored);
                CTIInitializerCommand.setOutputFormat(ProjectCoreUtils.getOutputFormat(s_configuration), stored);
                stored.forEach(args::putIfAbsent);
                doCollectInitializerArguments(s_configuration, args);
            }
            if (CTIInitializerCommand.getOutputType(args) == null) {
                CTIInitializerCommand.setOutputType(new OutputTypeReference(OutputType.EXECUTABLE), args);
            }
            if (!doPreInitialize(args, s_configuration)) {
                return false;
            }
            doInitializeConfiguration(args, s_configuration);
            doInitializeDeviceSpecifiedBuildOptions(args);
            if (s_configuration == null) {
                doInitializeNewProjectBuildOptions(args);
            } else if (copyBuildOptions) {
                // each target tool takes the options of the source tool with the same root super-class
                List<ITool> s_tools = new ArrayList<>(Arrays.asList(s_configuration.getToolChain().getTools()));
                for (ITool t_tool : configuration.getToolChain().getTools()) {
                    String baseId = CTIProjectCoreUtils.getRootSuperClass(t_tool).getId();
                    for (ITool s_tool : s_tools) {
                        if (baseId.equals(CTIProjectCoreUtils.getRootSuperClass(s_tool).getId())) {
                            s_tools.remove(s_tool);
                            doCopyBuildOptions(t_tool, s_tool, args, new AOptionCopierDelegate(this));
                            break;
                        }
                    }
                }
            }
            doInitializeRemainingBuildOptions(args);
            doPostInitialize(args, s_configuration);
            return true;
        } catch (CoreException cx) {
            throw cx;
        } catch (Exception x) {
            logError(null, x);
            return false;
        }
    }

    /** Fills the arguments left unset from the existing configuration; nothing here. */
    protected void doCollectInitializerArguments(IConfiguration existingConfiguration, Map<String, Object> out_args) {
    }

    /** @return <code>false</code> to stop the initialization (source <code>null</code> for a new one). */
    protected boolean doPreInitialize(Map<String, Object> args, IConfiguration s_configuration) {
        return true;
    }

    /** Creates the tool chain and tools and stores the settings (source <code>null</code> for a new one). */
    protected abstract void doInitializeConfiguration(Map<String, ?> args, IConfiguration s_configuration)
            throws Exception;

    /** Sets the options the device specifies; nothing here. */
    protected void doInitializeDeviceSpecifiedBuildOptions(Map<String, ?> args) {
    }

    /** Sets the options of a new project; nothing here. */
    protected void doInitializeNewProjectBuildOptions(Map<String, ?> args) {
    }

    /** Sets the options depending on those set before; nothing here. */
    protected void doInitializeRemainingBuildOptions(Map<String, ?> args) {
    }

    /** Finishes the initialization; nothing here. */
    protected void doPostInitialize(Map<String, ?> args, IConfiguration s_configuration) {
    }

    /** Copies the option settings of the source tool to the target tool. */
    protected void doCopyBuildOptions(ITool t_tool, ITool s_tool, Map<String, ?> args,
            AOptionCopierDelegate optionCopierDelegate) {
        optionCopierDelegate.copyOptions(t_tool, s_tool);
    }

    /** @return The target option id for a source option, <code>null</code> to skip it; the same id here. */
    protected String doConvertOptionId(IOption s_option, String s_optionId, ITool t_tool, ITool s_tool) {
        return s_optionId;
    }

    /** @return The value for the target option, <code>null</code> to skip it; the same value here. */
    protected Object doConvertOptionValue(IOption t_option, IOption s_option, String s_optionId, Object value,
            ITool t_tool, ITool s_tool) throws BuildException {
        return value;
    }

    /** @return The enumerated value id for the target option; the same literal here. */
    protected String doConvertEnumeratedLiteral(IOption t_option, IOption s_option, String s_optionId,
            String literal, ITool t_tool, ITool s_tool) {
        return literal;
    }

    /** @return A new, mutable list of the id's tokens. */
    protected List<String> splitString(String id) {
        return new ArrayList<>(Arrays.asList(id.split("\\."))); //$NON-NLS-1$
    }

    /** @return The tokens joined with ".". */
    protected String mergeTokens(List<String> tokens) {
        return String.join(".", tokens); //$NON-NLS-1$
    }

    /** @return The option tag of the id. */
    protected String extractOptionTag(String optionId) {
        return CTIProjectCoreUtils.extractOptionTag(optionId);
    }

    /** Logs an initialization error about the object (may be <code>null</code>). */
    protected void logError(IBuildObject object, String message) {
        logError(object, message, null);
    }

    /** Logs an initialization error about the object (may be <code>null</code>). */
    protected void logError(IBuildObject object, Throwable x) {
        logError(object, x.getMessage() != null ? x.getMessage() : x.toString(), x);
    }

    private void logError(IBuildObject object, String detail, Throwable x) {
        ProjectCorePlugin.log(ProjectCorePlugin.createStatus(IStatus.ERROR, 0, object == null
                ? NLS.bind(CommonProjectCoreMessages.configurationInitializer_error,
                        new Object[] { configuration.getName(), project.getName(), detail })
                : NLS.bind(CommonProjectCoreMessages.configurationInitializer_toolError,
                        new Object[] { configuration.getName(), project.getName(), object.getId(), detail }), x));
    }
}
