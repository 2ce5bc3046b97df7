/*
 * Creates and migrates CDT managed-build configurations for device-based executable and
 * static-library projects by overriding AConfigurationInitializer hooks. A shared argument map
 * carries the device, linker command file, runtime library, tool version and output type. Tool
 * chain and tool ids are composed from it as "com.ti.ccstudio.buildDefinitions.<type tag>.<tag>".
 * Options are applied in layers: device option lines, then generic new-project defaults, then the
 * runtime library. During option copying, doCopyBuildOptions holds defaultBuildOptionSettings for
 * one source tool and clears it afterwards, and doConvertOptionValue needs it set.
 * Post-initialization sets exclude-from-build flags on imported linker command files and device
 * source files across the project's configurations.
 */
package com.ti.ccstudio.project.core.internal.initializer;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.buildmodel.CodegenToolType;
import com.ti.ccstudio.devicemodel.ACPUProperties;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.legacy.LegacyProjectImporter;
import com.ti.ccstudio.project.core.internal.options.OutputFileOptionValueHandler;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AOptionCopierDelegate;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Configuration initializer for CCS executable and static library projects.
 */
public class CCSConfigurationInitializer extends AConfigurationInitializer {

    /**
     * Device specified build option settings of the source tool currently being
     * copied. Each key is an option of the source tool, and each value is a set
     * of values that are to be excluded while copying the corresponding option
     * setting to the target tool.
     */
    private Map<IOption, Set<String>> defaultBuildOptionSettings;

    /**
     * Constructor providing the CDT configuration description.
     * 
     * @param configurationDescription The CDT configuration description.
     */
    public CCSConfigurationInitializer(ICConfigurationDescription configurationDescription) {
        super(configurationDescription);
    }

    /**
     * Constructor providing the CDT build configuration.
     * 
     * @param configuration The CDT build configuration.
     */
    @Deprecated
    public CCSConfigurationInitializer(IConfiguration configuration) {
        super(configuration);
    }

    /**
     * Fills in the arguments a later initialization needs. Each value is taken from out_args when
     * a caller already supplied one, and otherwise from the existing configuration. It is then
     * written back so later hooks read a single source. The device comes from ProjectCoreUtils,
     * while the linker command file and runtime support library come from the settings stored on
     * the existing configuration. The slave-project set and the ignore-default-device-settings
     * flag are read from the project, not from the configuration.
     */
    @Override
    protected void doCollectInitializerArguments(IConfiguration existingConfiguration,
            Map<String, Object> out_args) {
        // == Read stored settings from existing configuration ==
        CCSConfigurationSettings s_settings = new CCSConfigurationSettings(existingConfiguration);

        // == Derive initialization settings ==

        Device device = CCSInitializerCommand.getDevice(out_args);
        // A null result is stored as is. For a migration, doPreInitialize logs an error and
        // returns false when the device in its arguments is null.
        if (device == null) {
            device = ProjectCoreUtils.getDevice(existingConfiguration);
            CCSInitializerCommand.setDevice(device, out_args);
        }

        IPath linkerCommandFile = CCSInitializerCommand.getLinkerCommandFile(out_args);
        // Only null counts as no caller value. An empty path supplied by the caller is kept and
        // not replaced by the stored one.
        if (linkerCommandFile == null) {
            linkerCommandFile = s_settings.getLinkerCommandFile();
            CCSInitializerCommand.setLinkerCommandFile(linkerCommandFile, out_args);
        }

        IPath runtimeSupportLibrary = CCSInitializerCommand.getRuntimeSupportLibrary(out_args);
        if (runtimeSupportLibrary == null) {
            runtimeSupportLibrary = s_settings.getRuntimeSupportLibrary();
            CCSInitializerCommand.setRuntimeSupportLibrary(runtimeSupportLibrary, out_args);
        }

        //get value of project creation tool argument
        Set<String> createSlaveProjects = CCSProjectSettings.getCreateSlaveProjects(project);
        // Only a non-null set is written, so an absent project setting leaves any key already in
        // out_args untouched.
        if (createSlaveProjects != null) {
            CCSInitializerCommand.setCreateSlaveProjects(createSlaveProjects, out_args);
        }
        
        // Only true is written. A false project setting leaves the argument unset rather than
        // forcing false.
        if (CCSProjectSettings.getIgnoreDefaultDeviceSettings(project)) {
            CCSInitializerCommand.setIgnoreDefaultDeviceSettings(true, out_args);
        }
    }

    /**
     * Validates arguments before a migration. With a source configuration, it logs an error and
     * returns false when the device is unresolved, or when no codegen tool is found for the
     * device's ISA family and requested version. With no source configuration, as on project
     * creation, no check is made and it returns true. The messages use the source configuration's
     * stored device id and codegen version, because the resolved values are missing in exactly
     * these cases.
     */
    @Override
    protected boolean doPreInitialize(Map<String, Object> args, IConfiguration s_configuration) {
        if (s_configuration != null) {

            CCSConfigurationSettings s_settings = new CCSConfigurationSettings(s_configuration);

            // Check device
            Device device = CCSInitializerCommand.getDevice(args);
            if (device == null) {
                logError(null, NLS.bind(ProjectCoreMessages.configurationInitializer_msg_deviceNotRecognized,
                        s_settings.getDeviceId()));
                return false;
            }

            // Check codegen tool
            Version toolVersion = CTIInitializerCommand.getToolVersion(args);
            // The lookup is keyed by ISA family and the tool version argument, the same pair
            // doInitializeConfiguration uses to fetch the descriptor it relies on.
            CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE
                    .getCodegenTool(device.getISAFamily(), toolVersion);

            if (tool == null) {
                logError(
                        null,
                        NLS.bind(ProjectCoreMessages.configurationInitializer_msg_toolNotInstalled, device
                                .getISAFamily().getName(), ProjectCoreUtils.getCodegenVersion(s_configuration, false)));

                return false;
            }

        }

        return true;
    }

    /**
     * Runs the linker command file pass before the source file pass. Both only change
     * exclude-from-build flags. The inherited configuration field is the target, and
     * s_configuration, possibly null, is the configuration being migrated from.
     */
    @Override
    protected void doPostInitialize(Map<String, ?> args, IConfiguration s_configuration) {
        postProcessDeviceLinkerCommandFiles(configuration, s_configuration, args);
        postProcessDeviceSourceFiles(configuration, s_configuration, args);
    }

    /**
     * Builds the target configuration's tool chain and tools from build-definition extensions and
     * saves the device and tool settings. It then imports the device linker command file and, on
     * creation or device change, device source files and pre/post-build steps. Extension ids
     * combine three parts: the ISA family, the build-definition version for the requested codegen
     * version, and a tag. The tag depends on the output type and on whether the configuration
     * derives from a Debug-like or a Release base.
     */
    @Override
    protected void doInitializeConfiguration(Map<String, ?> args, IConfiguration s_configuration) throws Exception {

        // The tool version, endianness and output format come from the attributes parsed out of
        // args. The device, output type and file paths are read directly through the command
        // helpers.
        ProjectAttributes context = ProjectAttributes.createFrom(args);

        OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);
        Device device = CCSInitializerCommand.getDevice(args);
        // Here the version comes from the parsed attributes, whereas doPreInitialize and
        // doInitializeRemainingBuildOptions read it through CTIInitializerCommand.getToolVersion.
        Version codegenToolVersion = context.toolVersion;
        ICommonTypes.Endianness endianness = context.endianness;
        ICommonTypes.OutputFormat outputFormat = context.outputFormat;

        IPath linkerCommandFile = CCSInitializerCommand.getLinkerCommandFile(args);
        IPath runtimeSupportLibrary = CCSInitializerCommand.getRuntimeSupportLibrary(args);

        // --- toolchain creation ---
        // artifact name and extension
        configuration.setArtifactName(configuration.getManagedProject().getDefaultArtifactName());
        // The descriptor is used unchecked, so the device and tool version in args must name an
        // installed tool. doPreInitialize checks this only when a source configuration exists.
        ISAFamily isaFamily = device.getISAFamily();
        CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE
                .getCodegenTool(isaFamily, codegenToolVersion);
        // The tool type supplies the default artifact extensions and the list of applicable tool
        // tags used below.
        CodegenToolType toolType = tool.getDefinition().getType();
        // The build-definition version, not the codegen version itself, supplies the suffix of the
        // type tag, so every tool chain and tool id below is tied to it.
        Version buildDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE.getBuildDefinitionVersion(isaFamily,
                codegenToolVersion);

        // reference type tag
        String toolChainTypeTag = new StringBuilder()
                .append(isaFamily.getId())
                .append(CTIProjectCoreUtils.composeVersionSuffix(buildDefinitionVersion))
                .toString();

        // obtain default option settings
        String toolChainTag = null;
        // These tags stay null when the root base id ends in none of the suffixes tested below.
        String compilerToolTag = null;
        String linkerToolTag = null;

        // determine the type of configuration
        String configurationBaseId = CTIProjectCoreUtils.getRootSuperClass(configuration).getId();

        // Static libraries get the tool type's library extension and the librarian tags; every
        // other output type takes the executable branch. A root base id ending in ".Default",
        // ".Debug" or ".debug" selects the debug tags, and one ending in ".Release" selects the
        // release tags. An empty ".Default" configuration is therefore treated as debug.
        if (outputType.isSubTypeOf(OutputType.STATIC_LIBRARY)) {
            // set artifact extension
            configuration.setArtifactExtension(toolType.getDefaultStaticLibraryExtension());

            // accommodate for empty configuration
            if (configurationBaseId.endsWith(".Default") || configurationBaseId.endsWith(".Debug")
                    || configurationBaseId.endsWith(".debug")) {
                toolChainTag = "libraryDebugToolchain";
                compilerToolTag = "library.compilerDebug";
                linkerToolTag = "library.librarianDebug";

            } else if (configurationBaseId.endsWith(".Release")) {
                toolChainTag = "library.ReleaseToolchain";
                compilerToolTag = "library.compilerRelease";
                linkerToolTag = "library.librarianRelease";
            }

        } else {
            // set artifact extension
            configuration.setArtifactExtension(toolType.getDefaultExecutableExtension());

            // accommodate for empty configuration
            if (configurationBaseId.endsWith(".Default") || configurationBaseId.endsWith(".Debug")
                    || configurationBaseId.endsWith(".debug")) {
                toolChainTag = "exe.DebugToolchain";
                compilerToolTag = "exe.compilerDebug";
                linkerToolTag = "exe.linkerDebug";

            } else if (configurationBaseId.endsWith(".Release")) {
                toolChainTag = "exe.ReleaseToolchain";
                compilerToolTag = "exe.compilerRelease";
                linkerToolTag = "exe.linkerRelease";
            }
        }

        // create toolchain
        String toolChainId = MessageFormat.format(
                "com.ti.ccstudio.buildDefinitions.{0}.{1}",
                toolChainTypeTag,
                toolChainTag);

        // For example, a release executable resolves "com.ti.ccstudio.buildDefinitions.<type
        // tag>.exe.ReleaseToolchain". The new tool chain is a child of that extension, with a
        // generated id and the extension's name.
        IToolChain baseToolChain = ManagedBuildManager.getExtensionToolChain(toolChainId);
        IToolChain toolChain = configuration.createToolChain(
                baseToolChain,
                CTIProjectCoreUtils.generateChildId(baseToolChain),
                baseToolChain.getName(),
                false);

        // set the build artifact directory
        configuration.getEditableBuilder().setBuildPath(CTIProjectCoreUtils.createMacroRef("BuildDirectory"));

        // --- Save settings for later reference ---
        CCSConfigurationSettings settings = new CCSConfigurationSettings(configuration);
        // The device id, endianness, codegen version and output format are recorded on the new
        // configuration. The device-change check further down reads the configuration's device id
        // after this point.
        settings.setDeviceId(device.getId());
        settings.setEndianness(endianness);
        settings.setCodegenToolVersion(codegenToolVersion);
        settings.setOutputFormat(outputFormat);
        settings.tagWithCurrentCCSMBSVersion();

        // Only executables store a linker command file and a runtime library. The stored path is
        // relative to the device's linker command file directory, the same path
        // importDeviceLinkerCommandFile gives the project copy. For example, directory /d/cmd and
        // file /d/cmd/sub/a.cmd store sub/a.cmd, while /x/b.cmd, outside the directory, stores
        // b.cmd.
        if (outputType.isSubTypeOf(OutputType.EXECUTABLE)) {
            settings.setLinkerCommandFile(linkerCommandFile == null ? null : computeImportTargetPath(linkerCommandFile,
                    device.getLinkerCommandFileLocation(context, tool)));
            settings.setRuntimeSupportLibrary(runtimeSupportLibrary);
        }

        // Stays unassigned for output types that are neither executable nor static library. For
        // those types no tools and no target tool are created.
        String[] applicableToolTags;
        ITool targetTool = null;

        if (outputType.isSubTypeOf(OutputType.EXECUTABLE) || outputType.isSubTypeOf(OutputType.STATIC_LIBRARY)) {

            // --- tool creation ---
            applicableToolTags = toolType.getApplicableToolTags(compilerToolTag, linkerToolTag);

            // Each applicable tag, derived from the compiler and linker or librarian tags, becomes
            // an extension tool id under the same type tag. That tool is added to the new tool
            // chain as a child.
            for (String toolTag : applicableToolTags) {
                String toolId = MessageFormat.format(
                        "com.ti.ccstudio.buildDefinitions.{0}.{1}",
                        toolChainTypeTag,
                        toolTag);

                ITool baseTool = ManagedBuildManager.getExtensionTool(toolId);
                toolChain.createTool(
                        baseTool,
                        CTIProjectCoreUtils.generateChildId(baseTool),
                        baseTool.getName(),
                        false);
            }

            // check secondary output and create extra tools if option is selected
            if (outputType.isSubTypeOf(OutputType.EXECUTABLE)) {
                // --- Hex utility tool creation ---
                String toolId = MessageFormat.format(
                        "com.ti.ccstudio.buildDefinitions.{0}.{1}",
                        toolChainTypeTag,
                        "hex");

                // The hex tool is optional. It is created only when an extension with the "hex"
                // tag exists for this type tag.
                ITool baseTool = ManagedBuildManager.getExtensionTool(toolId);
                if (baseTool != null) {
                    ITool t_hexTool = toolChain.createTool(
                            baseTool, CTIProjectCoreUtils.generateChildId(baseTool), baseTool.getName(), false);

                    // carry over an enabled hex tool from the source configuration
                    if (s_configuration != null) {
                        // The hex output carries over only when the source hex tool's enable
                        // option is true and the new hex tool has an enable option. In that case
                        // the secondary output is set to the new tool's superclass id plus
                        // ".outputType__BIN", and the option is enabled. A new project, or a
                        // disabled source hex tool, leaves the hex tool as created.
                        ITool s_hexTool = CTIProjectCoreUtils.getHexTool(s_configuration.getToolChain());
                        if (s_hexTool != null) {
                            IOption s_hexToolEnableOption = ProjectCoreUtils.getToolEnableOption(s_hexTool);
                            if (s_hexToolEnableOption != null && s_hexToolEnableOption.getBooleanValue()) {
                                IOption t_hexToolEnableOption = ProjectCoreUtils.getToolEnableOption(t_hexTool);
                                if (t_hexToolEnableOption != null) {
                                    configuration.getToolChain()
                                            .setSecondaryOutputs(
                                                    new StringBuilder()
                                                            .append(t_hexTool.getSuperClass().getId())
                                                            .append(".outputType__BIN")
                                                            .toString());
                                    CTIProjectCoreUtils.setBuildOption(
                                            t_hexTool,
                                            t_hexToolEnableOption,
                                            Boolean.TRUE);
                                }
                            }
                        }
                    }
                }
            }

            // --- attach buildProperties ---
            // set default target
            targetTool = null;
            if (outputType.isSubTypeOf(OutputType.STATIC_LIBRARY)) {
                // static library
                targetTool = CTIProjectCoreUtils.getArchiverTool(toolChain);
            } else {
                // executable
                targetTool = CTIProjectCoreUtils.getLinkerTool(toolChain);
            }

            // The archiver becomes the build target for static libraries and the linker otherwise.
            // Both lookups read the tool chain just populated.
            toolChain.setTargetToolIds(targetTool.getId());
        }

        // --- import linker command files ---
        if (outputType.isSubTypeOf(OutputType.EXECUTABLE)) {
            // The file is copied into the project only when it exists on disk and the project has
            // no file at its target path.
            importDeviceLinkerCommandFile(linkerCommandFile, project, context, device, tool);
        }

        // --- import source files ---
        boolean hasDeviceChanged = false;
        // A device change counts only when the source configuration's device resolves and its id
        // differs from the id just stored on the target. An unresolvable source device is treated
        // as unchanged.
        if (s_configuration != null) {
            String s_deviceId = ProjectCoreUtils.getDeviceId(s_configuration);
            Device s_device = ProjectCoreUtils.getDevice(s_configuration);

            if (s_device != null && s_deviceId != null &&
                    !s_deviceId.equals(ProjectCoreUtils.getDeviceId(configuration))) {
                hasDeviceChanged = true;
            }
        }
        // project creation case or if device settings has changed
        if (s_configuration == null || hasDeviceChanged) {
            // import source files - executables only
            if (outputType.getReference() == OutputType.EXECUTABLE) {
                // Unlike the surrounding isSubTypeOf tests, this requires the reference to be
                // exactly EXECUTABLE, so subtypes of executable import no device source files
                // here.
                for (ACPUProperties.FileToCopyDirective sourceFile : device.getFilesToCopyDirective(context)) {
                    importDeviceSourceFile(sourceFile.path, project, context, device);
                }
            }

            // --- prebuild steps ---
            List<String> preBuildSteps = device.getPreBuildSteps(context);
            // Each step is followed by a semicolon, so steps a and b produce "a;b;". A null list
            // leaves the existing pre-build step as it is, while an empty list sets it to an empty
            // string.
            if (preBuildSteps != null) {
                StringBuilder sb = new StringBuilder();
                for (String step : preBuildSteps) {
                    sb.append(new StringBuilder().append(step).append(';').toString());
                }
                configuration.setPrebuildStep(sb.toString());
            }

            // --- postbuild steps ---
            List<String> postBuildSteps = device.getPostBuildSteps(context);
            // Built the same way as the pre-build step: steps x and y become "x;y;", and a null
            // list leaves the post-build step unchanged.
            if (postBuildSteps != null) {
                StringBuilder sb = new StringBuilder();
                for (String step : postBuildSteps) {
                    sb.append(new StringBuilder().append(step).append(';').toString());
                }
                configuration.setPostbuildStep(sb.toString());
            }
        }

    }

    /**
     * Applies the device's default option lines to the compiler, linker and hex tools of the
     * target tool chain. Output types other than executable and static library are skipped. A tool
     * the chain lacks, such as a hex tool that was never created, is ignored, because
     * processOptionSettingsLine does nothing for a null tool.
     */
    @Override
    protected void doInitializeDeviceSpecifiedBuildOptions(Map<String, ?> args) {

        OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);
        if (!outputType.isSubTypeOf(OutputType.EXECUTABLE) && !outputType.isSubTypeOf(OutputType.STATIC_LIBRARY)) {
            return;
        }

        Device device = CCSInitializerCommand.getDevice(args);

        // --- build options creation ---
        ITool compilerTool = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
        ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
        ITool hexTool = CTIProjectCoreUtils.getHexTool(configuration.getToolChain());

        // The device produces the lines for the new configuration here, while
        // getDefaultBuildSettings asks for them with the source configuration. Both parse the
        // lines with ToolArgumentParser against a tool.
        processOptionSettingsLines(device.getDefaultCompilerBuildOptions(configuration), compilerTool);
        processOptionSettingsLines(device.getDefaultLinkerBuildOptions(configuration), linkerTool);
        processOptionSettingsLines(device.getDefaultHexBuildOptions(configuration), hexTool);

    }

    /**
     * Sets generic, non-device defaults for a newly created configuration. For the compiler these
     * are debug and diagnostic options and the include path. For the linker they are the output,
     * map and link-info files and the search path; the archiver gets its output file. Which
     * options are set depends on whether the tool chain is the TI or the GNU one. A BuildException
     * ends the remaining settings for that tool only.
     */
    @Override
    protected void doInitializeNewProjectBuildOptions(Map<String, ?> args) {

        OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);
        if (!outputType.isSubTypeOf(OutputType.EXECUTABLE) && !outputType.isSubTypeOf(OutputType.STATIC_LIBRARY)) {
            return;
        }

        Device device = CCSInitializerCommand.getDevice(args);
        ISAFamily deviceFamily = device.getISAFamily();

        ICommonTypes.ToolChain toolChain = CTIProjectCoreUtils.getToolChain(this.configuration);
        // Only a base id ending in ".Debug" gets the debug format options below. ".Default" and
        // ".debug" bases select debug tool chains in doInitializeConfiguration but do not get
        // these options.
        String configurationBaseId = CTIProjectCoreUtils.getRootSuperClass(configuration).getId();

        // set default build options that are generic - not device specific
        // compiler options
        ITool compilerTools[] = CTIProjectCoreUtils.getCompilerTools(configuration.getToolChain());
        // Each compiler tool has its own try block, so one failing tool does not stop the others
        // from being set.
        if (compilerTools != null) {
            for (ITool compilerTool : compilerTools) {
                try {
                    if (toolChain == ICommonTypes.ToolChain.TI) {
                        // set debug model to DWARF
                        if (configurationBaseId.endsWith(".Debug")) {
                            CTIProjectCoreUtils.setBuildOption(compilerTool,
                                    ProjectCoreUtils.getDebuggingModelOption(compilerTool),
                                    "*.SYMDEBUG__DWARF");
                        }

                        // set power advice to all
                        if (deviceFamily.toCommonType() == ICommonTypes.DeviceFamily.MSP430 ||
                                deviceFamily.toCommonType() == ICommonTypes.DeviceFamily.MSP432) {
                            // Power advice is set to "all" only for devices whose family maps to
                            // MSP430 or MSP432.
                            CTIProjectCoreUtils.setBuildOption(compilerTool,
                                    ProjectCoreUtils.getPowerAdviceOption(compilerTool),
                                    "all");
                        }

                        // treat diagnostic 225 as warning, except for imported legacy projects
                        if (!LegacyProjectImporter.importingLegacyProject(args)) {
                            CTIProjectCoreUtils.setBuildOption(compilerTool,
                                    ProjectCoreUtils.getDiagWarningOption(compilerTool),
                                    "225");
                        }

                        // always display error numbers
                        CTIProjectCoreUtils.setBuildOption(compilerTool,
                                ProjectCoreUtils.getDisplayErrorNumberOption(compilerTool),
                                Boolean.TRUE);

                        // disable line wrap
                        CTIProjectCoreUtils.setBuildOption(compilerTool,
                                ProjectCoreUtils.getDiagnosticWrapOption(compilerTool),
                                "*.off");

                        // into search path
                        IOption includePathOption = ProjectCoreUtils.getIncludePathOption(compilerTool);
                        // Copying the current list into a LinkedHashSet keeps its order and drops
                        // duplicates. The tool-root include entry is therefore appended at the end
                        // only when it is not already listed. For example, [p, q] becomes [p, q,
                        // <macro>], while [p, <macro>] stays as it is.
                        if (includePathOption != null) {
                            @SuppressWarnings("unchecked")
                            Set<String> value = new LinkedHashSet<String>((List<String>) includePathOption.getValue());
                            value.add(CTIProjectCoreUtils.createMacroRef(
                                    "CG_TOOL_ROOT",
                                    "include",
                                    true));
                            CTIProjectCoreUtils.setBuildOption(
                                    compilerTool,
                                    includePathOption,
                                    value.toArray(new String[value.size()]));
                        }

                    } else if (toolChain == ICommonTypes.ToolChain.GNU) {

                        // set debug model to DWARF
                        if (configurationBaseId.endsWith(".Debug")) {

                            // GNU options are located by tag through getOptionByTag, rather than
                            // by the ProjectCoreUtils getters used in the TI branch.
                            CTIProjectCoreUtils.setBuildOption(
                                    compilerTool,
                                    CTIProjectCoreUtils.getOptionByTag(
                                compilerTool, "DEBUG"),
                                    Boolean.TRUE);

                            CTIProjectCoreUtils.setBuildOption(
                                    compilerTool,
                                    CTIProjectCoreUtils.getOptionByTag(
                                    compilerTool, "STRICT_DWARF"),
                                    Boolean.TRUE);

                            CTIProjectCoreUtils.setBuildOption(
                                    compilerTool,
                                    CTIProjectCoreUtils.getOptionByTag(
                                    compilerTool, "DWARF_VERSION"),
                                    "*.3");
                        }

                        // into search path
                        IOption includePathOption = ProjectCoreUtils.getIncludePathOption(compilerTool);
                        // Same de-duplicating append as in the TI branch, but it adds the
                        // CG_TOOL_INCLUDE_PATH macro alone instead of CG_TOOL_ROOT plus include.
                        if (includePathOption != null) {
                            @SuppressWarnings("unchecked")
                            Set<String> value = new LinkedHashSet<String>(
                                    (List<String>) includePathOption.getValue());
                            value.add(CTIProjectCoreUtils.createMacroRef(
                                    "CG_TOOL_INCLUDE_PATH",
                                    true));
                            CTIProjectCoreUtils.setBuildOption(
                                    compilerTool,
                                    includePathOption,
                                    value.toArray(new String[value.size()]));
                        }
                    }
                } catch (BuildException bx) {
                    logError(compilerTool, bx);
                }
            }
        }

        // set default build options
        // linker options
        ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
        // The map and link-info file names derive from the artifact name set in
        // doInitializeConfiguration. An artifact named app yields quoted "app.map" and
        // "app_linkInfo.xml".
        if (linkerTool != null) {
            try {
                // name output file
                CTIProjectCoreUtils.setBuildOption(linkerTool,
                        ProjectCoreUtils.getOutputFileOption(linkerTool),
                        OutputFileOptionValueHandler.composeOutputFileName(configuration, linkerTool));

                // name map file
                CTIProjectCoreUtils.setBuildOption(linkerTool,
                        ProjectCoreUtils.getMapFileOption(linkerTool),
                        CTIProjectCoreUtils.quote(new StringBuilder().append(configuration.getArtifactName())
                                .append(".map").toString()));

                // The XML link information, error numbers, diagnostic wrap and search path are set
                // only for the TI tool chain. A GNU linker receives just the output and map file
                // names.
                if (toolChain == ICommonTypes.ToolChain.TI) {
                    // generate XML Link Information file
                    CTIProjectCoreUtils.setBuildOption(linkerTool,
                            ProjectCoreUtils.getXMLLinkInfoOption(linkerTool),
                            CTIProjectCoreUtils.quote(new StringBuilder().append(configuration.getArtifactName())
                                    .append("_linkInfo.xml").toString()));

                    // generate error numbers
                    CTIProjectCoreUtils.setBuildOption(linkerTool,
                            ProjectCoreUtils.getDisplayErrorNumberOption(linkerTool),
                            Boolean.TRUE);

                    // disable line wrap
                    CTIProjectCoreUtils.setBuildOption(linkerTool,
                            ProjectCoreUtils.getDiagnosticWrapOption(linkerTool),
                            "*.off");

                    // into search path
                    IOption searchPathOption = ProjectCoreUtils.getSearchPathOption(linkerTool);
                    // Both the tool-root lib and include directories go through the same
                    // LinkedHashSet step, in that order, and each is added only if absent.
                    if (searchPathOption != null) {
                        @SuppressWarnings("unchecked")
                        Set<String> value = new LinkedHashSet<String>((List<String>) searchPathOption.getValue());
                        value.add(CTIProjectCoreUtils.createMacroRef(
                                "CG_TOOL_ROOT",
                                "lib",
                                true));
                        value.add(CTIProjectCoreUtils.createMacroRef(
                                "CG_TOOL_ROOT",
                                "include",
                                true));
                        CTIProjectCoreUtils.setBuildOption(
                                linkerTool,
                                searchPathOption,
                                value.toArray(new String[value.size()]));
                    }
                }
            } catch (BuildException bx) {
                logError(linkerTool, bx);
            }
        }

        // archiver
        ITool archiverTool = CTIProjectCoreUtils.getArchiverTool(configuration.getToolChain());
        // Only tools present in the chain receive an output file name, since each tool lookup is
        // checked for null before use.
        if (archiverTool != null) {
            try {
                CTIProjectCoreUtils.setBuildOption(archiverTool,
                        ProjectCoreUtils.getOutputFileOption(archiverTool),
                        OutputFileOptionValueHandler.composeOutputFileName(configuration, archiverTool));
            } catch (BuildException bx) {
                logError(archiverTool, bx);
            }
        }
    }

    /**
     * Adds the runtime support library to the linker's library option, after the other option
     * layers. The codegen tool descriptor composes the library reference from the path argument,
     * and the result is quoted. When the tool chain has no linker, the step is skipped.
     */
    @Override
    protected void doInitializeRemainingBuildOptions(Map<String, ?> args) {

        OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);
        if (!outputType.isSubTypeOf(OutputType.EXECUTABLE) && !outputType.isSubTypeOf(OutputType.STATIC_LIBRARY)) {
            return;
        }

        Device device = CCSInitializerCommand.getDevice(args);
        Version codegenToolVersion = CTIInitializerCommand.getToolVersion(args);
        IPath runtimeSupportLibrary = CCSInitializerCommand.getRuntimeSupportLibrary(args);
        ISAFamily isaFamily = device.getISAFamily();
        // The descriptor composes the library reference, so it must resolve for the device's ISA
        // family and the requested version.
        CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE
                .getCodegenTool(isaFamily, codegenToolVersion);

        ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
        if (linkerTool != null) {
            try {
                // A missing or empty path means no library, and nothing is added.
                if (runtimeSupportLibrary != null && !runtimeSupportLibrary.isEmpty()) {
                    boolean prepend = false;
                    CTIProjectCoreUtils.setBuildOption(linkerTool,
                            ProjectCoreUtils.getLibraryOption(linkerTool),
                            CTIProjectCoreUtils.quote(
                                    tool.composeLibraryReference(runtimeSupportLibrary.toString())),
                            prepend);
                }
            } catch (BuildException bx) {
                logError(linkerTool, bx);
            }
        }

    }

    /**
     * Copies one source tool's options to the target tool, skipping values the source device
     * specified so device defaults are not carried over as user settings. For a linker, when the
     * runtime library differs from the one in args, the old library reference replaces the
     * device-default set for the library option. The copy then drops the old library but keeps the
     * other libraries. After the generic copy, the USE_HW_MPY setting is copied to both the target
     * compiler and the target linker.
     */
    @Override
    protected void doCopyBuildOptions(ITool t_tool, ITool s_tool, Map<String, ?> args,
            AOptionCopierDelegate optionCopierDelegate) {

        IConfiguration s_configuration = CTIProjectCoreUtils.getConfiguration(s_tool);
        // The map is rebuilt for every source tool and is read by doConvertOptionValue during the
        // copy; the finally block below clears it.
        defaultBuildOptionSettings = getDefaultBuildSettings(s_tool);

        boolean isLinker = "com.ti.ccstudio.buildDefinitions.baseLinkerTool"
                .equals(CTIProjectCoreUtils.getRootSuperClass(s_tool).getId());
        if (isLinker) {
            //if new rts library is different then old library, add old library to excluded options
            IPath newRtsLibrary = CCSInitializerCommand.getRuntimeSupportLibrary(args);
            IPath oldRtsLibrary = ProjectCoreUtils.getRuntimeSupportLibrary(s_configuration);
            // The old library comes from the source configuration and is compared with the args
            // value. A null new value counts as changed.
            boolean hasRtsLibraryChanged = !oldRtsLibrary.equals(newRtsLibrary);

            if (hasRtsLibraryChanged) {
                Device device = CCSInitializerCommand.getDevice(args);
                Version codegenToolVersion = CTIInitializerCommand.getToolVersion(args);
                ISAFamily isaFamily = device.getISAFamily();
                CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily,
                        codegenToolVersion);

                String defaultRTSLibrary = tool.composeLibraryReference(oldRtsLibrary.toString());

                // put replaces any device-specified values already collected for the library
                // option, so only the old runtime library reference is excluded. For example, with
                // old library A and new library B, a source list holding A's composed reference
                // and a library x copies only x.
                defaultBuildOptionSettings.put(
                        CTIProjectCoreUtils.getLinkerLibraryOption(s_tool),
                        new HashSet<String>(Arrays.asList(defaultRTSLibrary)));
            }
        }

        try {

            super.doCopyBuildOptions(t_tool, s_tool, args, optionCopierDelegate);

            // explicitly copy option setting for mpy
            try {
                // Only a USE_HW_MPY value set directly on the source tool, not one held by a
                // superclass, is copied, and a value matching the device default is skipped. This
                // complements doConvertOptionId, which returns null for a USE_HW_MPY id the target
                // tool lacks.
                IOption s_optUseHwMpy = CTIProjectCoreUtils.getOptionByTag(s_tool, "USE_HW_MPY");
                if (s_optUseHwMpy != null && s_optUseHwMpy.getOptionHolder() == s_tool) {
                    Object value = s_optUseHwMpy.getValue();

                    Set<String> defaultValues = defaultBuildOptionSettings.get(s_optUseHwMpy);
                    if (defaultValues == null ||
                            !defaultValues.contains(CTIProjectCoreUtils.unquote(value.toString()))) {
                        // The stored value is converted to its enumerated name before it is set on
                        // the target compiler and linker.
                        value = s_optUseHwMpy.getEnumName(value.toString());

                        // set MPY option for compiler
                        ITool t_compilerTool = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
                        if (t_compilerTool != null) {
                            IOption t_optUseHwMpy = CTIProjectCoreUtils.getOptionByTag(t_compilerTool,
                                    "USE_HW_MPY");
                            if (t_optUseHwMpy != null) {
                                CTIProjectCoreUtils.setBuildOption(t_compilerTool, t_optUseHwMpy, value);
                            }
                        }

                        // set MPY option for linker
                        ITool t_linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
                        if (t_linkerTool != null) {
                            IOption t_optUseHwMpy = CTIProjectCoreUtils.getOptionByTag(t_linkerTool,
                                    "USE_HW_MPY");
                            if (t_optUseHwMpy != null) {
                                CTIProjectCoreUtils.setBuildOption(t_linkerTool, t_optUseHwMpy, value);
                            }
                        }
                    }
                }
            } catch (BuildException bx) {
                // A BuildException here is logged without undoing the options already copied by
                // the generic copy.
                ProjectCorePlugin.log(bx);
            }

        } finally {
            // Clearing the field in finally means no later call sees a previous tool's defaults,
            // whether or not the copy threw.
            defaultBuildOptionSettings = null;
        }
    }

    /**
     * Maps a source option id to the target id. The fifth token is replaced by the target ISA
     * family id plus the build-definition version suffix, the same kind of tag that prefixes tool
     * chain and tool ids in doInitializeConfiguration. Returning null leaves the option uncopied;
     * this happens for linker command file options, and for USE_HW_MPY or DIAG_WRAP ids the target
     * tool does not define. Any other id is returned even when the target tool has no such option.
     */
    @Override
    protected String doConvertOptionId(IOption s_option, String s_optionId, ITool t_tool, ITool s_tool) {

        // transform option ID
        ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);
        // The target ISA family and codegen version are read back from the configuration being
        // initialized, not from the source tool.
        Version t_codegenVersion = ProjectCoreUtils.getCodegenVersion(configuration, false);
        Version t_buildDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE.getBuildDefinitionVersion(isaFamily,
                t_codegenVersion);

        List<String> tokens = splitString(s_optionId);

        // replace ISA family part with target ISA family
        tokens.set(4,
                new StringBuilder()
                        .append(isaFamily.getId())
                        .append(CTIProjectCoreUtils.composeVersionSuffix(t_buildDefinitionVersion))
                        .toString());

        // drop category tokens
        if ("cat".equals(tokens.get(5))) {
            // The first removal shifts the list, so the second removes the token originally at
            // index 7. For example, [t0..t4, cat, a, b, c] becomes [t0..t4, a, c], and index 6
            // then holds c.
            tokens.remove(5);
            tokens.remove(6);
        }

        // linker command files are not copied
        if (tokens.get(6).equals("linkerCommandFiles")) {
            return null;
        }

        {
            String t_optionId = mergeTokens(tokens);
            IOption t_option = t_tool.getOptionBySuperClassId(t_optionId);

            // A missing target option is tolerated for every tag except USE_HW_MPY and DIAG_WRAP,
            // which are dropped. USE_HW_MPY is copied separately in doCopyBuildOptions.
            if (t_option == null) {
                // check for fallthrough option IDs
                if (tokens.get(6).equals("USE_HW_MPY")) {
                    return null;
                }

                if (tokens.get(6).equals("DIAG_WRAP")) {
                    return null;
                }

                // do nothing yet. users should be aware that the application
                // will be built differently after migration
            }
            return t_optionId;
        }
    }

    /**
     * Adjusts a copied value before it is set on the target. Values the source device specified,
     * as collected in defaultBuildOptionSettings, are removed. List entries whose unquoted text is
     * a default are filtered out, and a scalar matching one makes the whole value null. Boolean
     * and enumerated options are then converted into each other through an on-tag registered for
     * the option's command. The field is non-null only while doCopyBuildOptions runs, so this must
     * be called within it.
     */
    @Override
    protected Object doConvertOptionValue(IOption t_option, IOption s_option, String s_optionId, Object value,
            ITool t_tool, ITool s_tool) throws BuildException {

        // exclude user provided values that represent device specified settings
        Set<String> defaultValues = defaultBuildOptionSettings.get(s_option);
        if (defaultValues != null) {
            // For example, defaults {a} and a list [a, b] give [b]. The filtered list is a new
            // LinkedList, so the incoming list is not modified. A list made only of defaults
            // becomes empty, not null.
            if (value instanceof List<?>) {

                @SuppressWarnings("unchecked")
                List<String> oldValue = (List<String>) value;
                List<String> newValue = new LinkedList<String>();
                for (String entry : oldValue) {
                    if (!defaultValues.contains(CTIProjectCoreUtils.unquote(entry))) {
                        newValue.add(entry);
                    }
                }
                value = newValue;

            } else {
                if (defaultValues.contains(CTIProjectCoreUtils.unquote(value.toString()))) {
                    return null;
                }
            }
        }

        // adapt boolean-enum conversion
        if (s_option.getValueType() == IOption.BOOLEAN && t_option.getValueType() == IOption.ENUMERATED) {
            // The decision uses the source option's own boolean value rather than value. When it
            // is true, the on-tag is looked up for the target tool's option-defining superclass
            // and the source command. The first applicable literal whose id ends with that tag
            // becomes the value. If no tag is registered or no literal matches, value stays as it
            // was, such as the Boolean itself.
            if (s_option.getBooleanValue()) {
                String onTag = CommonProjectCorePlugin.getDefault()
                        .getOptionTag(
                                CTIProjectCoreUtils.getOptionDefiningSuperClass(t_tool).getId(),
                                s_option.getCommand());

                if (onTag != null) {
                    for (String literalName : t_option.getApplicableValues()) {
                        String literalId = t_option.getEnumeratedId(literalName);
                        if (literalId != null && literalId.endsWith(onTag)) {
                            value = literalId;
                            break;
                        }
                    }
                }
            } else {
                // drop the boolean false option
                value = null;
            }
        } else if (s_option.getValueType() == IOption.ENUMERATED && t_option.getValueType() == IOption.BOOLEAN) {
            String onTag = CommonProjectCorePlugin.getDefault()
                    .getOptionTag(
                            CTIProjectCoreUtils.getOptionDefiningSuperClass(s_tool).getId(),
                            t_option.getCommand());

            // The result comes from the source option's stored string value, not from value. Any
            // literal that does not end in the on-tag, or no registered tag, drops the option.
            if (onTag != null && s_option.getStringValue().endsWith(onTag)) {
                value = Boolean.TRUE;
            } else {
                value = null;
            }
        }

        return value;
    }

    /**
     * Maps a source enumerated literal id to the target literal id. It uses the same fifth-token
     * replacement and category-token removal as doConvertOptionId, then normalizes the token
     * count. A literal containing ".mutex.none." is rewritten to the option tag followed by
     * "_none". A seven-token result gets the option tag inserted as its seventh token, and a
     * nine-token result loses its seventh token, so both end with eight. If the target has an
     * empty command for the result and the last token is "tiabi", that token becomes
     * "ti_arm9_abi".
     */
    @Override
    protected String doConvertEnumeratedLiteral(
            IOption t_option,
            IOption s_option,
            String s_optionId,
            String literal,
            ITool t_tool,
            ITool s_tool) {

        ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);
        Version t_codegenVersion = ProjectCoreUtils.getCodegenVersion(configuration, false);
        Version t_buildDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE.getBuildDefinitionVersion(isaFamily,
                t_codegenVersion);

        List<String> tokens = splitString(literal);

        // replace ISA family part with target ISA family
        tokens.set(4,
                new StringBuilder()
                        .append(isaFamily.getId())
                        .append(CTIProjectCoreUtils.composeVersionSuffix(t_buildDefinitionVersion))
                        .toString());

        // drop category tokens
        if ("cat".equals(tokens.get(5))) {
            tokens.remove(5);
            tokens.remove(6);
        }

        // special handling for mutex 'none' literals
        if (literal.contains(".mutex.none.")) {
            // Tokens 6 and 7 become the option tag and "_none". The two removals at index 8 then
            // drop the next two tokens, the second shifting into index 8 after the first is
            // removed.
            tokens.set(6, extractOptionTag(s_optionId));
            tokens.set(7, "_none");
            tokens.remove(8); // mutex
            tokens.remove(8); // actual tag
        }

        // merge compilerID and opt tokens
        if (tokens.size() == 7) {
            // Inserting at index 6 shifts the rest right, so the option tag taken from the source
            // option id comes before what was token 6.
            tokens.add(6, extractOptionTag(s_optionId));
        }
        if (tokens.size() == 9) {
            // cl430.linkerID.opt -> linker.opt
            tokens.remove(6);
        }

        String newLiteral = mergeTokens(tokens);

        try {
            // returning an empty command for the target are equivalent to not
            // finding anything
            if (t_option.getEnumCommand(newLiteral).isEmpty()) {
                // A BuildException from the lookup leaves newLiteral unchanged, and so does any
                // last token other than tiabi.
                if ("tiabi".equals(tokens.get(tokens.size() - 1))) {
                    tokens.set(tokens.size() - 1, "ti_arm9_abi");
                    newLiteral = mergeTokens(tokens);
                }
            }
        } catch (BuildException e) {
            // ignored
        }

        return newLiteral;
    }

    /**
     * Copies one device file into the project. A relative path is resolved against the device
     * directory, and the file must exist on disk. Its project path is its location relative to
     * that directory, or just its name when it lies outside. An existing project file is left
     * untouched, so repeated imports never overwrite edits. Errors while creating folders or the
     * file are logged rather than thrown, and the stream is closed in every case.
     */
    private static void importDeviceFile(IPath sourceFilePath, IPath sourceDirectoryPath, IProject project) {
        if (sourceFilePath != null && !sourceFilePath.isEmpty()) {

            sourceFilePath = toAbsolutePath(sourceFilePath, sourceDirectoryPath);

            File file = sourceFilePath.toFile();
            if (file.exists()) {
                IPath targetFilePath = computeImportTargetPath(sourceFilePath, sourceDirectoryPath);

                IFile targetResource = project.getFile(targetFilePath);
                if (targetResource.exists()) {
                    // do not copy existing file
                    return;
                }

                InputStream contentStream = null;
                try {
                    // Parent folders must exist before the file can be created, so they are
                    // created first, outermost folder first.
                    createParentFolders(targetResource);

                    contentStream = new FileInputStream(file);
                    targetResource.create(contentStream, false, null);
                } catch (Exception e) {
                    ProjectCorePlugin.log(e);
                } finally {
                    if (contentStream != null) {
                        try {
                            contentStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

    }

    /**
     * Device source files resolve against the device include location, the same base
     * postProcessDeviceSourceFiles uses to find their project copies.
     */
    private static void importDeviceSourceFile(IPath sourceFilePath, IProject project, ProjectAttributes context,
            Device device) {

        importDeviceFile(sourceFilePath, device.getIncludeLocation(context), project);
    }

    /**
     * Linker command files resolve against the device's linker command file location for the given
     * tool. The same base is used when the path is stored in settings and when
     * postProcessDeviceLinkerCommandFiles locates the project copy.
     */
    private static void importDeviceLinkerCommandFile(IPath linkerCommandFilePath, IProject project,
            ProjectAttributes context, Device device, CodegenToolDescriptor tool) {

        importDeviceFile(linkerCommandFilePath, device.getLinkerCommandFileLocation(context, tool), project);
    }

    /**
     * A null list means the device gives no defaults for that tool, and nothing is applied.
     */
    private static void processOptionSettingsLines(List<String> optionSettingsLines, ITool tool) {
        if (optionSettingsLines != null) {
            for (String optionSettingsLine : optionSettingsLines) {
                processOptionSettingsLine(optionSettingsLine, tool);
            }
        }
    }

    /**
     * Parses one line into arguments against the tool and applies each one. A recognized option is
     * set with the parsed value and prepend flag. An unrecognized argument is added as raw text to
     * the OTHER_FLAGS option if that is a string list; otherwise a warning is logged. A
     * BuildException affects only its own argument, and the loop continues with the next.
     */
    private static void processOptionSettingsLine(String optionSettingsLine, ITool tool) {
        if (optionSettingsLine != null && tool != null) {
            IOption option;

            ToolArgumentParser parser = new ToolArgumentParser(optionSettingsLine, tool);

            for (ToolArgumentParser.Arg arg : parser.parseAll()) {
                try {
                    option = arg.getOption();
                    if (option != null) {
                        CTIProjectCoreUtils.setBuildOption(tool, option, arg.getValue(), arg.toPrepend());
                    } else {
                        // handle other flags case (default handling)
                        option = CTIProjectCoreUtils.getOptionByTag(tool, "OTHER_FLAGS");
                        if (option != null && option.getValueType() == IOption.STRING_LIST) {
                            CTIProjectCoreUtils.setBuildOption(tool, option, arg.getRawSetting());
                        } else {
                            ProjectCorePlugin.log(ProjectCorePlugin.createStatus(IStatus.WARNING, 0,
                                    MessageFormat.format("Unrecognized option setting ''{0}'' for tool ''{1}''",
                                            arg, tool.getId()), null));
                        }
                    }
                } catch (BuildException bx) {
                    ProjectCorePlugin.log(null, bx);
                }
            }
        }
    }

    /**
     * Sets exclude-from-build flags for linker command files after initialization. The target's
     * file, taken from args only, is included in the target configuration. The source
     * configuration's file, or its device default when unset, is excluded from the target unless
     * it is the same resource. Each other regulated configuration and the target then exclude each
     * other's file when the two differ. For example, with Debug using a.cmd and Release b.cmd,
     * initializing Debug excludes b.cmd from Debug and a.cmd from Release.
     */
    private void postProcessDeviceLinkerCommandFiles(IConfiguration t_configuration,
            IConfiguration s_configuration,
            Map<String, ?> args) {

        ProjectAttributes t_context = ProjectAttributes.createFrom(args);

        Device t_device = CCSInitializerCommand.getDevice(args);
        if (t_device == null) {
            return;
        }
        CodegenToolDescriptor t_tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(t_device.getISAFamily(),
                t_context.toolVersion);

        // 1. Preparation

        // determine target linker command file resource
        IPath t_linkerCommandFilePath = CCSInitializerCommand.getLinkerCommandFile(args);
        // Unlike the source and other configurations below, a missing target path gets no device
        // default, so no target file is included.
        if (t_linkerCommandFilePath == null) {
            t_linkerCommandFilePath = Path.EMPTY;
        }

        IFile t_linkerCommandFileResource = null;

        if (!t_linkerCommandFilePath.isEmpty()) {
            t_linkerCommandFilePath = computeImportTargetPath(t_linkerCommandFilePath,
                    t_device.getLinkerCommandFileLocation(t_context, t_tool));
            t_linkerCommandFileResource = project.getFile(t_linkerCommandFilePath);
        }

        // include in build
        if (t_linkerCommandFileResource != null) {
            CTIProjectCoreUtils.excludeFromBuild(t_linkerCommandFileResource, t_configuration, false);
        }

        // determine source linker command file resource (when migrating project)
        if (s_configuration != null) {
            ProjectAttributes s_context = ProjectAttributes.createFrom(s_configuration);
            Device s_device = ProjectCoreUtils.getDevice(s_configuration);

            if (s_device != null) {
                CodegenToolDescriptor s_tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(
                        s_device.getISAFamily(), s_context.toolVersion);

                IPath s_linkerCommandFilePath = ProjectCoreUtils.getLinkerCommandFile(s_configuration);
                if (s_linkerCommandFilePath == null || s_linkerCommandFilePath.isEmpty()) {
                    // An unset stored path falls back to the device's default, so a source
                    // configuration relying on that default still has its file excluded from the
                    // target.
                    s_linkerCommandFilePath = s_device.getDefaultLinkerCommandFile(s_context);
                    if (s_linkerCommandFilePath == null) {
                        s_linkerCommandFilePath = Path.EMPTY;
                    }
                }

                IFile s_linkerCommandFileResource = null;

                if (!s_linkerCommandFilePath.isEmpty()) {
                    s_linkerCommandFilePath = computeImportTargetPath(s_linkerCommandFilePath,
                            s_device.getLinkerCommandFileLocation(s_context, s_tool));
                    s_linkerCommandFileResource = project.getFile(s_linkerCommandFilePath);

                    // if both is the same resource, no extra work needed
                    if (s_linkerCommandFileResource != null
                            && s_linkerCommandFileResource.equals(t_linkerCommandFileResource)) {
                        // Dropping the source resource when it equals the target's keeps the
                        // target file included rather than excluding it again.
                        s_linkerCommandFileResource = null;
                    }

                    // exclude from build
                    if (s_linkerCommandFileResource != null) {
                        CTIProjectCoreUtils.excludeFromBuild(s_linkerCommandFileResource, t_configuration, true);
                    }
                }
            }
        }

        // 2. Regulate all other configurations

        for (final ICConfigurationDescription cd : projectDescription.getConfigurations()) {
            // Only configurations whose ids carry the build-definitions prefix are regulated. The
            // target itself, and configurations on a placeholder tool chain, are skipped.
            if (cd.getId().startsWith("com.ti.ccstudio.buildDefinitions")) {
                IConfiguration o_configuration = ManagedBuildManager
                        .getConfigurationForDescription(cd);

                if (o_configuration != t_configuration &&
                        !o_configuration.getToolChain().getBaseId().endsWith("ToolchainPlaceholder")) {
                    ProjectAttributes o_context = ProjectAttributes.createFrom(o_configuration);
                    Device o_device = ProjectCoreUtils.getDevice(o_configuration);

                    if (o_device != null) {
                        CodegenToolDescriptor o_tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(
                                o_device.getISAFamily(), o_context.toolVersion);

                        IPath o_linkerCommandFilePath = ProjectCoreUtils.getLinkerCommandFile(o_configuration);
                        if (o_linkerCommandFilePath == null || o_linkerCommandFilePath.isEmpty()) {
                            o_linkerCommandFilePath = o_device.getDefaultLinkerCommandFile(o_context);
                            if (o_linkerCommandFilePath == null) {
                                o_linkerCommandFilePath = Path.EMPTY;
                            }
                        }

                        IFile o_linkerCommandFileResource = null;

                        if (!o_linkerCommandFilePath.isEmpty()) {
                            o_linkerCommandFilePath = computeImportTargetPath(o_linkerCommandFilePath,
                                    o_device.getLinkerCommandFileLocation(o_context, o_tool));
                            o_linkerCommandFileResource = project.getFile(o_linkerCommandFilePath);
                        }

                        // exclude other resources from target configuration
                        if (o_linkerCommandFileResource != null
                                && !o_linkerCommandFileResource.equals(t_linkerCommandFileResource)) {
                            CTIProjectCoreUtils.excludeFromBuild(o_linkerCommandFileResource, t_configuration, true);
                        }

                        // Exclusion runs both ways. The target's file is excluded from each
                        // regulated configuration that uses a different file, including one with
                        // no linker command file at all.
                        if (t_linkerCommandFileResource != null &&
                                !t_linkerCommandFileResource.equals(o_linkerCommandFileResource)) {
                            // exclude target resources from other configuration
                            CTIProjectCoreUtils.excludeFromBuild(t_linkerCommandFileResource, o_configuration, true);
                        }
                    }
                }
            }
        }
    }

    // regulate source files in target configuration against
    // resources added to source configuration
    private void postProcessDeviceSourceFiles(IConfiguration t_configuration,
            IConfiguration s_configuration,
            Map<String, ?> args) {

        // Sets exclude-from-build flags for device source files. Files the target device copies
        // are included in the target, except those whose directive requests exclusion. Files the
        // source device copied but the target does not are excluded from the target. With each
        // other regulated configuration, files only it uses are excluded from the target, and
        // files only the target uses are excluded from it; a file used by both is left as the
        // target pass set it.
        ProjectAttributes t_context = ProjectAttributes.createFrom(args);

        Device t_device = CCSInitializerCommand.getDevice(args);
        if (t_device == null) {
            return;
        }

        // gather files to copy from the target configuration
        Set<ACPUProperties.FileToCopyDirective> t_filePathsToCopy = t_device.getFilesToCopyDirective(t_context);
        // Both sets hold project files rather than paths, so the source and other configurations
        // can be compared with the target by resource.
        Set<IFile> t_fileResourcesToCopy = new LinkedHashSet<IFile>();
        Set<IFile> t_fileResourcesToExclude = new HashSet<IFile>();

        for (ACPUProperties.FileToCopyDirective ftc : t_filePathsToCopy) {
            // Directives with empty paths are skipped here and in the loops below, matching
            // importDeviceFile, which imports nothing for an empty path.
            if (ftc.path.isEmpty()) {
                continue;
            }

            IPath targetPath = computeImportTargetPath(ftc.path, t_device.getIncludeLocation(t_context));
            IFile targetFile = project.getFile(targetPath);
            t_fileResourcesToCopy.add(targetFile);

            if (ftc.excludeFromBuild) {
                t_fileResourcesToExclude.add(targetFile);
            }
        }

        // postprocess target configuration
        for (IFile t_fileResource : t_fileResourcesToCopy) {
            // Every target file receives an explicit flag, which overwrites any earlier exclusion
            // unless its directive asks for exclusion.
            boolean exclude = false;
            if (t_fileResourcesToExclude.contains(t_fileResource)) {
                exclude = true;
            }

            // exclude from build
            CTIProjectCoreUtils.excludeFromBuild(t_fileResource, t_configuration, exclude);
        }

        // determine source configuration files (when migrating project)
        if (s_configuration != null) {
            ProjectAttributes s_context = ProjectAttributes.createFrom(s_configuration);
            Device s_device = ProjectCoreUtils.getDevice(s_configuration);

            if (s_device != null) {
                Set<ACPUProperties.FileToCopyDirective> s_filePathsToCopy = s_device.getFilesToCopyDirective(s_context);

                for (ACPUProperties.FileToCopyDirective ftc : s_filePathsToCopy) {
                    if (ftc.path.isEmpty()) {
                        continue;
                    }

                    IPath targetPath = computeImportTargetPath(ftc.path, s_device.getIncludeLocation(s_context));
                    IFile s_fileResource = project.getFile(targetPath);

                    // Files that both devices copy keep the flag set in the target pass above.
                    if (!t_fileResourcesToCopy.contains(s_fileResource)) {
                        // exclude from build
                        CTIProjectCoreUtils.excludeFromBuild(s_fileResource, t_configuration, true);
                    }
                }
            }
        }

        // regulate other configurations
        for (final ICConfigurationDescription cd : projectDescription.getConfigurations()) {
            if (cd.getId().startsWith("com.ti.ccstudio.buildDefinitions")) {
                IConfiguration o_configuration = ManagedBuildManager
                        .getConfigurationForDescription(cd);

                if (o_configuration != t_configuration &&
                        !o_configuration.getToolChain().getBaseId().endsWith("ToolchainPlaceholder")) {
                    ProjectAttributes o_context = ProjectAttributes.createFrom(o_configuration);
                    Device o_device = ProjectCoreUtils.getDevice(o_configuration);

                    if (o_device != null) {
                        Set<ACPUProperties.FileToCopyDirective> o_filePathsToCopy = o_device
                                .getFilesToCopyDirective(o_context);
                        Set<IFile> o_fileResourcesToCopy = new LinkedHashSet<IFile>();

                        for (ACPUProperties.FileToCopyDirective ftc : o_filePathsToCopy) {
                            if (ftc.path.isEmpty()) {
                                continue;
                            }

                            IPath targetPath = computeImportTargetPath(ftc.path, o_device.getIncludeLocation(o_context));
                            o_fileResourcesToCopy.add(project.getFile(targetPath));
                        }

                        // exclude other resources from target configuration
                        for (IFile o_fileResource : o_fileResourcesToCopy) {
                            if (!t_fileResourcesToCopy.contains(o_fileResource)) {
                                // exclude from build
                                CTIProjectCoreUtils.excludeFromBuild(o_fileResource, t_configuration, true);
                            }
                        }

                        // exclude target resources from other configuration
                        for (IFile t_fileResource : t_fileResourcesToCopy) {
                            if (!o_fileResourcesToCopy.contains(t_fileResource)) {
                                // exclude from build
                                CTIProjectCoreUtils.excludeFromBuild(t_fileResource, o_configuration, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the build option settings specified by the device currently
     * associated with the configuration of the given source tool.
     * 
     * @param s_tool The source tool.
     * @return The map of device specified build option settings.
     */
    public static Map<IOption, Set<String>> getDefaultBuildSettings(ITool s_tool) {
        // Collects, for each option of the given source tool, the set of values its
        // configuration's device specifies as defaults. The root superclass id decides the tool
        // kind, and compiler, linker and hex tools each read their matching default option lines.
        // Any other tool, or a configuration without a resolvable device, gives an empty map.
        // Arguments with no matching option, and parse failures, are skipped. A new mutable map is
        // returned on each call, and doCopyBuildOptions extends it.
        IConfiguration s_configuration = CTIProjectCoreUtils.getConfiguration(s_tool);
        boolean isCompiler = "com.ti.ccstudio.buildDefinitions.baseCompilerTool"
                .equals(CTIProjectCoreUtils.getRootSuperClass(s_tool).getId());
        boolean isLinker = "com.ti.ccstudio.buildDefinitions.baseLinkerTool"
                .equals(CTIProjectCoreUtils.getRootSuperClass(s_tool).getId());
        boolean isHex = "com.ti.ccstudio.buildDefinitions.baseHexTool"
                .equals(CTIProjectCoreUtils.getRootSuperClass(s_tool).getId());

        Map<IOption, Set<String>> defaultBuildOptionMap = new HashMap<IOption, Set<String>>();
        Device s_device = ProjectCoreUtils.getDevice(s_configuration);
        if (s_device != null) {
            List<String> deviceSpecifiedBuildOptionSettingsLine = null;
            if (isCompiler) {
                deviceSpecifiedBuildOptionSettingsLine = s_device.getDefaultCompilerBuildOptions(s_configuration);
            } else if (isLinker) {
                deviceSpecifiedBuildOptionSettingsLine = s_device.getDefaultLinkerBuildOptions(s_configuration);
            } else if (isHex) {
                deviceSpecifiedBuildOptionSettingsLine = s_device.getDefaultHexBuildOptions(s_configuration);
            }
            if (deviceSpecifiedBuildOptionSettingsLine != null) {
                IOption option;
                Set<String> deviceSpecifiedValues;
                for (String line : deviceSpecifiedBuildOptionSettingsLine) {
                    ToolArgumentParser parser = new ToolArgumentParser(line, s_tool);

                    for (ToolArgumentParser.Arg arg : parser.parseAll()) {
                        try {
                            option = arg.getOption();
                            if (option != null) {
                                deviceSpecifiedValues = defaultBuildOptionMap.get(option);
                                if (deviceSpecifiedValues == null) {
                                    defaultBuildOptionMap.put(option,
                                            (deviceSpecifiedValues = new HashSet<String>()));
                                }
                                // Several values for one option accumulate in the same set. Values
                                // are stored as the parser returns them, and doConvertOptionValue
                                // compares them against unquoted copied values.
                                deviceSpecifiedValues.add(arg.getValue());
                            }
                        } catch (BuildException bx) {
                        }
                    }

                }
            }
        }

        return defaultBuildOptionMap;
    }

    /**
     * Creates the missing parent folders of the given resource.
     * 
     * @param resource The resource.
     * @throws CoreException If a folder cannot be created.
     */
    private static void createParentFolders(IResource resource) throws CoreException {
        // Recurses up to the first existing ancestor, then creates the missing folders from the
        // outermost down. It stops at a parent that is not a folder, such as the project, which it
        // never creates.
        if (resource == null) {
            return;
        }
        IContainer parent = resource.getParent();
        if (parent instanceof IFolder) {
            if (!parent.exists()) {
                // depth-first
                createParentFolders(parent);
                ((IFolder) parent).create(true, true, null);
            }
        }
    }

    /**
     * Gives the project-relative path for an imported file: the absolute source path relative to
     * the directory, or only the file name when that fails. For example, with directory /d/inc,
     * source sub/x.c gives sub/x.c. Source /opt/y.c gives ../../opt/y.c, which starts with "../"
     * and falls back to y.c. Files outside the directory therefore land at the project root, and
     * two with the same name map to the same target.
     */
    private static IPath computeImportTargetPath(IPath sourcePath, IPath sourceDirectoryPath) {
        sourcePath = toAbsolutePath(sourcePath, sourceDirectoryPath);

        // fall back to the file name when the source lies outside the directory
        IPath targetPath = sourcePath.makeRelativeTo(sourceDirectoryPath);
        // An absolute result arises when no relative form exists, for example when the paths are
        // on different devices.
        if (targetPath.isAbsolute() || targetPath.toString().startsWith("../")) {
            targetPath = Path.fromOSString(sourcePath.lastSegment());
        }

        return targetPath;
    }

    /**
     * Joins a relative path to the directory. An absolute path, or a null directory, leaves the
     * path unchanged, so the result can still be relative.
     */
    private static IPath toAbsolutePath(IPath sourcePath, IPath sourceDirectoryPath) {
        if (!sourcePath.isAbsolute()) {
            if (sourceDirectoryPath != null) {
                sourcePath = sourceDirectoryPath.append(sourcePath);
            }
        }

        return sourcePath;
    }
}
