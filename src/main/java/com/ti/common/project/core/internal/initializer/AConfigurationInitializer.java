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
import java.util.Iterator;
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
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Initializes a build configuration: its tool chain, tools and options, for a new configuration
 * ({@link #initialize(Map)}) or from an existing one ({@link #initializeFromExisting}).
 * Sub-classes implement the steps as hooks; the arguments are built with
 * {@link CTIInitializerCommand} and its sub-classes.
 */
public abstract class AConfigurationInitializer {

    /** The description of the configuration to initialize. */
    protected final ICConfigurationDescription configurationDescription;

    /** The configuration to initialize. */
    protected IConfiguration configuration;

    /** The project of the configuration. */
    protected IProject project;

    /** The project description holding the configuration, may be <code>null</code>. */
    protected ICProjectDescription projectDescription;

    /** @param configurationDescription The description of the configuration to initialize. */
    protected AConfigurationInitializer(ICConfigurationDescription configurationDescription) {
        this.configurationDescription = configurationDescription;
        this.configuration = ManagedBuildManager.getConfigurationForDescription(configurationDescription);
        this.projectDescription = configurationDescription.getProjectDescription();
        this.project = projectDescription != null ? projectDescription.getProject() : ownerProject(configuration);
    }

    /** @deprecated Give the configuration description. */
    @Deprecated
    protected AConfigurationInitializer(IConfiguration configuration) {
        this.configuration = configuration;
        this.configurationDescription = ManagedBuildManager.getDescriptionForConfiguration(configuration);
        this.projectDescription = configurationDescription != null ? configurationDescription.getProjectDescription()
                : null;
        this.project = projectDescription != null ? projectDescription.getProject() : ownerProject(configuration);
    }

    private static IProject ownerProject(IConfiguration configuration) {
        IResource owner = configuration == null ? null : configuration.getOwner();
        return owner == null ? null : owner.getProject();
    }

    /*
     * Entry points
     */

    /**
     * Initializes a new configuration: {@link #doPreInitialize} and
     * {@link #doInitializeConfiguration} without source configuration, then the device specified,
     * new project and remaining build options, then {@link #doPostInitialize}. Without an output
     * type argument, an executable is made.
     *
     * @return <code>true</code> if the configuration was initialized; <code>false</code> if a step
     *         refused or failed (the failure is logged).
     * @throws CoreException If a step fails with a CoreException.
     */
    public boolean initialize(Map<String, Object> args) throws CoreException {
        Map<String, Object> arguments = args != null ? args : new HashMap<String, Object>();
        if (CTIInitializerCommand.getOutputType(arguments) == null) {
            CTIInitializerCommand.setOutputType(new OutputTypeReference(OutputType.EXECUTABLE), arguments);
        }

        try {
            if (!doPreInitialize(arguments, null)) {
                return false;
            }
            doInitializeConfiguration(arguments, null);
            doInitializeDeviceSpecifiedBuildOptions(arguments);
            doInitializeNewProjectBuildOptions(arguments);
            doInitializeRemainingBuildOptions(arguments);
            doPostInitialize(arguments, null);
            return true;

        } catch (CoreException cx) {
            throw cx;
        } catch (Exception x) {
            logError(null, x);
            return false;
        }
    }

    /**
     * Re-initializes the configuration from an existing one (a clone of it when migrating, or the
     * configuration itself when its device changes): the arguments not given are collected from
     * the source, {@link #doPreInitialize} checks them, the configuration is initialized again, the
     * device specified options set, the source's option settings copied to the matching tools (the
     * tools with the same root super-class), the remaining options set and
     * {@link #doPostInitialize} called. When the source is the configuration itself, a temporary
     * clone of it serves as source and is removed afterwards.
     *
     * @param copyBuildOptions <code>true</code> to copy the option settings of the source tools.
     * @param args The initializer arguments, may be <code>null</code>.
     * @return <code>true</code> if the configuration was initialized; <code>false</code> if a step
     *         refused or failed (the failure is logged).
     * @throws CoreException If a step fails with a CoreException.
     */
    public boolean initializeFromExisting(IConfiguration source, boolean copyBuildOptions, Map<String, Object> args)
            throws CoreException {
        Map<String, Object> arguments = args != null ? args : new HashMap<String, Object>();
        IManagedProject managedProject = configuration.getManagedProject();
        IConfiguration s_configuration = source;
        String temporaryId = null;

        try {
            if (source == configuration || source.getId().equals(configuration.getId())) {
                temporaryId = CTIProjectCoreUtils.generateChildId(CTIProjectCoreUtils.getRootSuperClass(configuration));
                s_configuration = managedProject.createConfigurationClone(configuration, temporaryId);
            }

            collectInitializerArguments(s_configuration, arguments);
            doCollectInitializerArguments(s_configuration, arguments);

            if (!doPreInitialize(arguments, s_configuration)) {
                return false;
            }
            doInitializeConfiguration(arguments, s_configuration);
            doInitializeDeviceSpecifiedBuildOptions(arguments);
            if (copyBuildOptions) {
                copyBuildOptions(s_configuration, arguments);
            }
            doInitializeRemainingBuildOptions(arguments);
            doPostInitialize(arguments, s_configuration);
            return true;

        } catch (CoreException cx) {
            throw cx;
        } catch (Exception x) {
            logError(null, x);
            return false;
        } finally {
            if (temporaryId != null) {
                managedProject.removeConfiguration(temporaryId);
            }
        }
    }

    /**
     * Fills the common arguments left unset from the settings stored with the existing
     * configuration: tool version, output type, endianness and output format.
     */
    private static void collectInitializerArguments(IConfiguration existingConfiguration, Map<String, Object> args) {
        if (CTIInitializerCommand.getToolVersion(args) == null) {
            CTIInitializerCommand.setToolVersion(ProjectCoreUtils.getCodegenVersion(existingConfiguration), args);
        }
        if (CTIInitializerCommand.getOutputType(args) == null) {
            OutputTypeReference outputType = ProjectCoreUtils.getOutputType(existingConfiguration);
            CTIInitializerCommand.setOutputType(
                    outputType != null ? outputType : new OutputTypeReference(OutputType.EXECUTABLE), args);
        }
        if (CTIInitializerCommand.getEndianness(args) == null) {
            CTIInitializerCommand.setEndianness(ProjectCoreUtils.getEndianness(existingConfiguration), args);
        }
        if (CTIInitializerCommand.getOutputFormat(args) == null) {
            CTIInitializerCommand.setOutputFormat(ProjectCoreUtils.getOutputFormat(existingConfiguration), args);
        }
    }

    /**
     * Copies the option settings of each source tool to the target tool with the same root
     * super-class (compiler to compiler, linker to linker, ...).
     */
    private void copyBuildOptions(IConfiguration s_configuration, Map<String, ?> args) {
        List<ITool> s_tools = new ArrayList<ITool>(Arrays.asList(s_configuration.getToolChain().getTools()));
        for (ITool t_tool : configuration.getToolChain().getTools()) {
            String baseToolId = CTIProjectCoreUtils.getRootSuperClass(t_tool).getId();
            for (Iterator<ITool> it = s_tools.iterator(); it.hasNext();) {
                ITool s_tool = it.next();
                if (baseToolId.equals(CTIProjectCoreUtils.getRootSuperClass(s_tool).getId())) {
                    it.remove();
                    doCopyBuildOptions(t_tool, s_tool, args, createOptionCopierDelegate());
                    break;
                }
            }
        }
    }

    private AOptionCopierDelegate createOptionCopierDelegate() {
        return new AOptionCopierDelegate() {
            @Override
            protected String convertOptionId(IOption s_option, String s_optionId, ITool t_tool, ITool s_tool) {
                return doConvertOptionId(s_option, s_optionId, t_tool, s_tool);
            }

            @Override
            protected Object convertOptionValue(IOption t_option, IOption s_option, String s_optionId, Object value,
                    ITool t_tool, ITool s_tool) throws BuildException {
                return doConvertOptionValue(t_option, s_option, s_optionId, value, t_tool, s_tool);
            }

            @Override
            protected String convertEnumeratedLiteral(IOption t_option, IOption s_option, String s_optionId,
                    String literal, ITool t_tool, ITool s_tool) {
                return doConvertEnumeratedLiteral(t_option, s_option, s_optionId, literal, t_tool, s_tool);
            }

            @Override
            protected void handleError(ITool t_tool, BuildException x) {
                logError(t_tool, x);
            }
        };
    }

    /*
     * Hooks
     */

    /** Fills the arguments left unset from the existing configuration. Does nothing here. */
    protected void doCollectInitializerArguments(IConfiguration existingConfiguration, Map<String, Object> out_args) {
    }

    /**
     * Checks the arguments before anything is changed.
     *
     * @param s_configuration The source configuration, <code>null</code> for a new configuration.
     * @return <code>false</code> to stop the initialization; <code>true</code> here.
     */
    protected boolean doPreInitialize(Map<String, Object> args, IConfiguration s_configuration) {
        return true;
    }

    /**
     * Creates the tool chain and tools of the configuration and stores its settings.
     *
     * @param s_configuration The source configuration, <code>null</code> for a new configuration.
     * @throws Exception On failure; it stops the initialization.
     */
    protected abstract void doInitializeConfiguration(Map<String, ?> args, IConfiguration s_configuration)
            throws Exception;

    /** Sets the options the device specifies. Does nothing here. */
    protected void doInitializeDeviceSpecifiedBuildOptions(Map<String, ?> args) {
    }

    /** Sets the options of a new project. Does nothing here. */
    protected void doInitializeNewProjectBuildOptions(Map<String, ?> args) {
    }

    /** Sets the options that depend on the options set before. Does nothing here. */
    protected void doInitializeRemainingBuildOptions(Map<String, ?> args) {
    }

    /**
     * Finishes the initialization (e.g. files of the project). Does nothing here.
     *
     * @param s_configuration The source configuration, <code>null</code> for a new configuration.
     */
    protected void doPostInitialize(Map<String, ?> args, IConfiguration s_configuration) {
    }

    /** Copies the option settings of a source tool to a target tool through the option copier. */
    protected void doCopyBuildOptions(ITool t_tool, ITool s_tool, Map<String, ?> args,
            AOptionCopierDelegate optionCopierDelegate) {
        optionCopierDelegate.copyOptions(t_tool, s_tool);
    }

    /**
     * @return The id of the target option for a source option, or <code>null</code> to skip it; the
     *         source option id here.
     */
    protected String doConvertOptionId(IOption s_option, String s_optionId, ITool t_tool, ITool s_tool) {
        return s_optionId;
    }

    /**
     * @return The value for the target option, or <code>null</code> to skip it; the value here.
     * @throws BuildException If an option cannot be read.
     */
    protected Object doConvertOptionValue(IOption t_option, IOption s_option, String s_optionId, Object value,
            ITool t_tool, ITool s_tool) throws BuildException {
        return value;
    }

    /** @return The enumerated value id for the target option; the literal here. */
    protected String doConvertEnumeratedLiteral(IOption t_option, IOption s_option, String s_optionId,
            String literal, ITool t_tool, ITool s_tool) {
        return literal;
    }

    /*
     * Helpers
     */

    /** @return A new, mutable list of its tokens. */
    protected List<String> splitString(String id) {
        return new ArrayList<String>(Arrays.asList(id.split("\\."))); //$NON-NLS-1$
    }

    /** @return The tokens joined with ".". */
    protected String mergeTokens(List<String> tokens) {
        return String.join(".", tokens); //$NON-NLS-1$
    }

    /** @return Its option tag (see {@link CTIProjectCoreUtils#extractOptionTag(String)}). */
    protected String extractOptionTag(String optionId) {
        return CTIProjectCoreUtils.extractOptionTag(optionId);
    }

    /**
     * Logs an initialization error.
     *
     * @param object The build object concerned, may be <code>null</code>.
     */
    protected void logError(IBuildObject object, String message) {
        log(object, message, null);
    }

    /**
     * Logs an initialization error.
     *
     * @param object The build object concerned, may be <code>null</code>.
     */
    protected void logError(IBuildObject object, Throwable x) {
        log(object, x.getMessage() != null ? x.getMessage() : x.toString(), x);
    }

    private void log(IBuildObject object, String detail, Throwable x) {
        String configurationName = configuration != null ? configuration.getName() : ""; //$NON-NLS-1$
        String projectName = project != null ? project.getName() : ""; //$NON-NLS-1$
        String message = object == null
                ? NLS.bind(CommonProjectCoreMessages.configurationInitializer_error,
                        new Object[] { configurationName, projectName, detail })
                : NLS.bind(CommonProjectCoreMessages.configurationInitializer_toolError,
                        new Object[] { configurationName, projectName, object.getId(), detail });
        ProjectCorePlugin.log(ProjectCorePlugin.createStatus(IStatus.ERROR, 0, message, x));
    }
}
