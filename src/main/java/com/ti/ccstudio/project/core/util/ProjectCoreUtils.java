package com.ti.ccstudio.project.core.util;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Helpers for the projects of this plug-in: their device, ISA family, codegen tool version and
 * stored settings, and the tools' options looked up by tag.
 */
public class ProjectCoreUtils extends CTIProjectCoreUtils {

    /**
     * The nature that marks a project of this plug-in.
     */
    public static final String CCS_NATURE_ID = "com.ti.ccstudio.core.ccsNature"; //$NON-NLS-1$

    /** Extensions of the sources that program compilation mode compiles together. */
    private static final Set<String> PROGRAM_COMPILATION_EXTENSIONS = new HashSet<String>(
            Arrays.asList("c", "C", "cpp", "cc", "cxx", "c++")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    protected ProjectCoreUtils() {
    }

    // --- project ---

    /**
     * Returns whether a project is a project of this plug-in: it is open and has the nature
     * {@link #CCS_NATURE_ID}.
     *
     * @param project the project.
     * @return true for a project of this plug-in.
     */
    public static boolean isCCSProject(IProject project) {
        try {
            return project != null && project.isAccessible() && project.hasNature(CCS_NATURE_ID);
        } catch (CoreException x) {
            return false;
        }
    }

    /**
     * Returns the ISA family of the project's active configuration.
     *
     * @param project the project.
     * @return the family, or null.
     */
    public static ISAFamily getISAFamily(IProject project) {
        return getISAFamily(getActiveBuildConfiguration(project));
    }

    /**
     * Returns the stored codegen tool version of the project's active configuration.
     *
     * @param project the project.
     * @return the version, or null.
     */
    public static Version getCodegenVersion(IProject project) {
        return getCodegenVersion(getActiveBuildConfiguration(project));
    }

    /**
     * Returns whether the project's active configuration compiles in program compilation mode.
     *
     * @param project the project.
     * @return true if it does.
     */
    public static boolean isInProgramCompilationMode(IProject project) {
        return isInProgramCompilationMode(getActiveBuildConfiguration(project));
    }

    // --- configuration ---

    /**
     * Returns the device of a configuration.
     *
     * @param configuration the configuration.
     * @return the device, or null if none is stored or its description is unknown.
     */
    public static Device getDevice(IConfiguration configuration) {
        return Device.getDevice(getDeviceId(configuration));
    }

    /**
     * Returns the stored device id of a configuration.
     *
     * @param configuration the configuration.
     * @return the id, or null.
     */
    public static String getDeviceId(IConfiguration configuration) {
        return configuration != null ? new CCSConfigurationSettings(configuration).getDeviceId() : null;
    }

    /**
     * Returns the ISA family of a configuration: that of its device.
     *
     * @param configuration the configuration.
     * @return the family, or null if the device is unknown.
     */
    public static ISAFamily getISAFamily(IConfiguration configuration) {
        Device device = getDevice(configuration);
        return device != null ? device.getISAFamily() : null;
    }

    /**
     * Returns the stored codegen tool version of a configuration.
     *
     * @param configuration the configuration.
     * @return the version, or null.
     */
    public static Version getCodegenVersion(IConfiguration configuration) {
        return getCodegenVersion(configuration, false, false);
    }

    /**
     * Returns the codegen tool version of a configuration.
     *
     * @param configuration the configuration.
     * @param resolveInstalled false for the stored version; true for the version of an installed
     *            tool: the stored one if it is installed, else a supported installed version for it,
     *            else null.
     * @return the version, or null.
     */
    public static Version getCodegenVersion(IConfiguration configuration, boolean resolveInstalled) {
        return getCodegenVersion(configuration, resolveInstalled, false);
    }

    /**
     * Returns the codegen tool version of a configuration.
     *
     * @param configuration the configuration.
     * @param resolveInstalled false for the stored version; true for the version of an installed
     *            tool: the stored one if it is installed, else a supported installed version for it.
     * @param fallbackToHighest with resolveInstalled, when neither is installed: the highest
     *            installed version supporting the device (of the stored version's tool chain).
     * @return the version, or null.
     */
    public static Version getCodegenVersion(IConfiguration configuration, boolean resolveInstalled,
            boolean fallbackToHighest) {
        if (configuration == null) {
            return null;
        }
        Version stored = new CCSConfigurationSettings(configuration).getCodegenToolVersion();
        if (!resolveInstalled) {
            return stored;
        }

        Device device = getDevice(configuration);
        if (device == null) {
            return null;
        }
        ISAFamily isaFamily = device.getISAFamily();
        if (stored != null) {
            if (CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily, stored) != null) {
                return stored;
            }
            Version supported = CodegenToolDiscoveryManager.INSTANCE.findSupportedCodegenToolVersion(device, stored);
            if (supported != null) {
                return supported;
            }
        }
        if (fallbackToHighest) {
            return CodegenToolDiscoveryManager.INSTANCE.getHighestSupportedToolVersion(device,
                    stored != null ? stored.toolChain : null);
        }
        return null;
    }

    /**
     * Returns the stored linker command file of a configuration.
     *
     * @param configuration the configuration.
     * @return the project-relative file, or null if none is stored (the device default applies).
     */
    public static IPath getLinkerCommandFile(IConfiguration configuration) {
        return configuration != null ? new CCSConfigurationSettings(configuration).getLinkerCommandFile() : null;
    }

    /**
     * Returns the stored run-time support library of a configuration.
     *
     * @param configuration the configuration.
     * @return the library, or the empty path if there is none.
     */
    public static IPath getRuntimeSupportLibrary(IConfiguration configuration) {
        IPath library = configuration != null
                ? new CCSConfigurationSettings(configuration).getRuntimeSupportLibrary() : null;
        return library != null ? library : Path.EMPTY;
    }

    /**
     * Returns the stored endianness of a configuration.
     *
     * @param configuration the configuration.
     * @return the endianness, or null.
     */
    public static ICommonTypes.Endianness getEndianness(IConfiguration configuration) {
        return configuration != null ? new CCSConfigurationSettings(configuration).getEndianness() : null;
    }

    /**
     * Returns the stored output format of a configuration.
     *
     * @param configuration the configuration.
     * @return the format, or null.
     */
    public static ICommonTypes.OutputFormat getOutputFormat(IConfiguration configuration) {
        return configuration != null ? new CCSConfigurationSettings(configuration).getOutputFormat() : null;
    }

    /**
     * Returns the output type of a configuration, from its tools: a static library with an
     * archiver, an executable with a linker.
     *
     * @param configuration the configuration.
     * @return the output type, or null if it has neither tool.
     */
    public static OutputTypeReference getOutputType(IConfiguration configuration) {
        IToolChain toolChain = configuration != null ? configuration.getToolChain() : null;
        if (toolChain == null) {
            return null;
        }
        if (getArchiverTool(toolChain) != null) {
            return new OutputTypeReference(OutputType.STATIC_LIBRARY);
        }
        if (getLinkerTool(toolChain) != null) {
            return new OutputTypeReference(OutputType.EXECUTABLE);
        }
        return null;
    }

    /**
     * Returns whether a configuration builds with the TI tool chain.
     *
     * @param configuration the configuration.
     * @return true for the TI tool chain.
     */
    public static boolean isUsingTIToolChain(IConfiguration configuration) {
        return configuration != null && getToolChain(configuration) == ICommonTypes.ToolChain.TI;
    }

    /**
     * Returns whether the installed codegen tool of the given version selects the run-time support
     * library itself: its <code>lib</code> directory holds the selecting library <code>libc.a</code>.
     *
     * @param isaFamily the ISA family.
     * @param toolVersion the tool version.
     * @return true if it does; false if no such tool is installed.
     */
    public static boolean supportsAutoRts(ISAFamily isaFamily, Version toolVersion) {
        if (isaFamily == null || toolVersion == null) {
            return false;
        }
        CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily, toolVersion);
        return tool != null && tool.getLocation().append("lib").append("libc.a").toFile().isFile(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns whether a configuration compiles in program compilation mode.
     *
     * @param configuration the configuration.
     * @return true if its compiler has the mode on.
     */
    public static boolean isInProgramCompilationMode(IConfiguration configuration) {
        IToolChain toolChain = configuration != null ? configuration.getToolChain() : null;
        return toolChain != null && isInProgramCompilationMode(getCompilerTool(toolChain));
    }

    // --- tools ---

    /**
     * Returns the compiler tool of a TI tool chain.
     *
     * @param toolChain the tool chain.
     * @return the compiler tool, or null if the tool chain is not TI's or has none.
     */
    public static ITool getTICompilerTool(IToolChain toolChain) {
        if (toolChain == null || !isUsingTIToolChain(toolChain.getParent())) {
            return null;
        }
        return getCompilerTool(toolChain);
    }

    /**
     * Returns whether a compiler tool compiles in program compilation mode.
     *
     * @param tool the tool.
     * @return true if its program compilation mode option is on.
     */
    public static boolean isInProgramCompilationMode(ITool tool) {
        IOption option = getProgramCompilationModeOption(tool);
        if (option == null) {
            return false;
        }
        try {
            return option.getBooleanValue();
        } catch (Exception x) {
            return false;
        }
    }

    /**
     * Returns whether a file is compiled on its own even in program compilation mode: any file
     * that is not a C or C++ source.
     *
     * @param file the file.
     * @return true if exempt.
     */
    public static boolean isFileExemptFromProgramCompilationMode(IFile file) {
        String extension = file != null ? file.getFileExtension() : null;
        return extension == null || !PROGRAM_COMPILATION_EXTENSIONS.contains(extension);
    }

    // --- options by tag ---

    /** @return the compiler's options (command) files option (string list), or null. */
    public static IOption getCmdFileOption(ITool tool) {
        return getOption(tool, "CMD_FILE"); //$NON-NLS-1$
    }

    /** @return the compiler's debugging model option (enumerated), or null. */
    public static IOption getDebuggingModelOption(ITool tool) {
        return getOption(tool, "DEBUGGING_MODEL"); //$NON-NLS-1$
    }

    /** @return the diagnostics-as-warning option (string list), or null. */
    public static IOption getDiagWarningOption(ITool tool) {
        return getOption(tool, "DIAG_WARNING"); //$NON-NLS-1$
    }

    /** @return the diagnostic line wrap option (enumerated), or null. */
    public static IOption getDiagnosticWrapOption(ITool tool) {
        return getOption(tool, "DIAG_WRAP"); //$NON-NLS-1$
    }

    /** @return the display error number option (boolean), or null. */
    public static IOption getDisplayErrorNumberOption(ITool tool) {
        return getOption(tool, "DISPLAY_ERROR_NUMBER"); //$NON-NLS-1$
    }

    /** @return the compiler's include path option, or null. */
    public static IOption getIncludePathOption(ITool tool) {
        return getOption(tool, "INCLUDE_PATH"); //$NON-NLS-1$
    }

    /** @return the linker's library option, or null. */
    public static IOption getLibraryOption(ITool tool) {
        return getOption(tool, "LIBRARY"); //$NON-NLS-1$
    }

    /** @return the linker's map file option (string), or null. */
    public static IOption getMapFileOption(ITool tool) {
        return getOption(tool, "MAP_FILE"); //$NON-NLS-1$
    }

    /** @return the compiler's object directory option (string), or null. */
    public static IOption getObjDirectoryOption(ITool tool) {
        return getOption(tool, "OBJ_DIRECTORY"); //$NON-NLS-1$
    }

    /** @return the compiler's object file extension option (string), or null. */
    public static IOption getObjExtensionOption(ITool tool) {
        return getOption(tool, "OBJ_EXTENSION"); //$NON-NLS-1$
    }

    /** @return the output file option (string) of the linker, archiver or hex utility, or null. */
    public static IOption getOutputFileOption(ITool tool) {
        return getOption(tool, "OUTPUT_FILE"); //$NON-NLS-1$
    }

    /** @return the compiler's power advice option (string), or null. */
    public static IOption getPowerAdviceOption(ITool tool) {
        return getOption(tool, "ADVICE__POWER"); //$NON-NLS-1$
    }

    /** @return the compiler's program compilation mode option (boolean), or null. */
    public static IOption getProgramCompilationModeOption(ITool tool) {
        return getOption(tool, "PROGRAM_LEVEL_COMPILE"); //$NON-NLS-1$
    }

    /** @return the linker's library search path option, or null. */
    public static IOption getSearchPathOption(ITool tool) {
        return getOption(tool, "SEARCH_PATH"); //$NON-NLS-1$
    }

    /** @return the compiler's temporary directory option (string), or null. */
    public static IOption getTempDirectoryOption(ITool tool) {
        return getOption(tool, "TEMP_DIRECTORY"); //$NON-NLS-1$
    }

    /** @return the tool enable option (boolean) of an optional tool such as the hex utility, or null. */
    public static IOption getToolEnableOption(ITool tool) {
        return getOption(tool, "TOOL_ENABLE"); //$NON-NLS-1$
    }

    /** @return the linker's XML link information file option (string), or null. */
    public static IOption getXMLLinkInfoOption(ITool tool) {
        return getOption(tool, "XML_LINK_INFO"); //$NON-NLS-1$
    }

    private static IOption getOption(ITool tool, String tag) {
        if (tool == null) {
            return null;
        }
        try {
            return getOptionByTag(tool, tag);
        } catch (Exception x) {
            return null;
        }
    }
}
