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
 * Helpers for this plug-in's projects: device, ISA family, codegen version, stored settings, options by tag.
 */
public class ProjectCoreUtils extends CTIProjectCoreUtils {

    /** The nature marking a project of this plug-in. */
    public static final String CCS_NATURE_ID = "com.ti.ccstudio.core.ccsNature"; //$NON-NLS-1$

    protected ProjectCoreUtils() {
    }

    /** @return whether the project is open and has the nature {@link #CCS_NATURE_ID}. */
    public static boolean isCCSProject(IProject project) {
        try {
            return project.isAccessible() && project.hasNature(CCS_NATURE_ID);
        } catch (CoreException x) {
            return false;
        }
    }

    /** @return the ISA family of the project's active configuration, or null. */
    public static ISAFamily getISAFamily(IProject project) {
        return getISAFamily(getActiveBuildConfiguration(project));
    }

    /** @return the stored codegen version of the project's active configuration, or null. */
    public static Version getCodegenVersion(IProject project) {
        return getCodegenVersion(getActiveBuildConfiguration(project));
    }

    /** @return whether the project's active configuration compiles in program compilation mode. */
    public static boolean isInProgramCompilationMode(IProject project) {
        return isInProgramCompilationMode(getActiveBuildConfiguration(project));
    }

    private static CCSConfigurationSettings settings(IConfiguration configuration) {
        return new CCSConfigurationSettings(configuration);
    }

    /** @return the configuration's device, or null if none is stored or described. */
    public static Device getDevice(IConfiguration configuration) {
        return Device.getDevice(getDeviceId(configuration));
    }

    /** @return the stored device id, or null. */
    public static String getDeviceId(IConfiguration configuration) {
        return settings(configuration).getDeviceId();
    }

    /** @return the ISA family of the configuration's device, or null. */
    public static ISAFamily getISAFamily(IConfiguration configuration) {
        Device device = getDevice(configuration);
        return device == null ? null : device.getISAFamily();
    }

    /** @return the stored codegen version, or null. */
    public static Version getCodegenVersion(IConfiguration configuration) {
        return settings(configuration).getCodegenToolVersion();
    }

    /** @return the stored codegen version, or with resolveInstalled the installed one to use (see the 3-argument form). */
    public static Version getCodegenVersion(IConfiguration configuration, boolean resolveInstalled) {
        return getCodegenVersion(configuration, resolveInstalled, false);
    }

    /**
     * @return without resolveInstalled the stored version; with it the stored version if installed, else a supported
     *         installed version for it, else (fallbackToHighest) the highest installed version supporting the device, else null.
     */
    public static Version getCodegenVersion(IConfiguration configuration, boolean resolveInstalled, boolean fallbackToHighest) {
        Version stored = getCodegenVersion(configuration);
        Device device = getDevice(configuration);
        if (!resolveInstalled || device == null) {
            return resolveInstalled ? null : stored;
        }
        CodegenToolDiscoveryManager tools = CodegenToolDiscoveryManager.INSTANCE;
        Version version = stored == null ? null : tools.getCodegenTool(device.getISAFamily(), stored) != null ? stored
                : tools.findSupportedCodegenToolVersion(device, stored);
        return version != null || !fallbackToHighest ? version
                : tools.getHighestSupportedToolVersion(device, stored == null ? null : stored.toolChain);
    }

    /** @return the stored project-relative linker command file, or null. */
    public static IPath getLinkerCommandFile(IConfiguration configuration) {
        return settings(configuration).getLinkerCommandFile();
    }

    /** @return the stored run-time support library, or the empty path. */
    public static IPath getRuntimeSupportLibrary(IConfiguration configuration) {
        IPath library = settings(configuration).getRuntimeSupportLibrary();
        return library == null ? Path.EMPTY : library;
    }

    /** @return the stored endianness, or null. */
    public static ICommonTypes.Endianness getEndianness(IConfiguration configuration) {
        return settings(configuration).getEndianness();
    }

    /** @return the stored output format, or null. */
    public static ICommonTypes.OutputFormat getOutputFormat(IConfiguration configuration) {
        return settings(configuration).getOutputFormat();
    }

    /** @return static library with an archiver, executable with a linker, else null. */
    public static OutputTypeReference getOutputType(IConfiguration configuration) {
        IToolChain toolChain = configuration.getToolChain();
        return getArchiverTool(toolChain) != null ? new OutputTypeReference(OutputType.STATIC_LIBRARY)
                : getLinkerTool(toolChain) != null ? new OutputTypeReference(OutputType.EXECUTABLE) : null;
    }

    /** @return whether the configuration builds with the TI tool chain. */
    public static boolean isUsingTIToolChain(IConfiguration configuration) {
        return getToolChain(configuration) == ICommonTypes.ToolChain.TI;
    }

    /** @return whether the installed tool of that version selects the run-time library itself (has lib/libc.a). */
    public static boolean supportsAutoRts(ISAFamily isaFamily, Version toolVersion) {
        CodegenToolDescriptor tool = toolVersion == null ? null
                : CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily, toolVersion);
        return tool != null && tool.getLocation().append("lib/libc.a").toFile().isFile(); //$NON-NLS-1$
    }

    /** @return whether the configuration's compiler has program compilation mode on. */
    public static boolean isInProgramCompilationMode(IConfiguration configuration) {
        return configuration != null && isInProgramCompilationMode(getCompilerTool(configuration.getToolChain()));
    }

    /** @return the compiler tool of a TI tool chain, or null. */
    public static ITool getTICompilerTool(IToolChain toolChain) {
        return isUsingTIToolChain(toolChain.getParent()) ? getCompilerTool(toolChain) : null;
    }

    /** @return whether the compiler tool's program compilation mode option is on. */
    public static boolean isInProgramCompilationMode(ITool tool) {
        IOption option = getProgramCompilationModeOption(tool);
        return option != null && Boolean.TRUE.equals(option.getValue());
    }

    /** @return whether the file compiles on its own in program compilation mode: it is not a C/C++ source. */
    public static boolean isFileExemptFromProgramCompilationMode(IFile file) {
        return !Set.of("c", "C", "cpp", "cc", "cxx").contains(String.valueOf(file.getFileExtension())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }

    /** @return the compiler's options file option (CMD_FILE), or null. */
    public static IOption getCmdFileOption(ITool tool) {
        return getOptionByTag(tool, "CMD_FILE"); //$NON-NLS-1$
    }

    /** @return the debugging model option (DEBUGGING_MODEL), or null. */
    public static IOption getDebuggingModelOption(ITool tool) {
        return getOptionByTag(tool, "DEBUGGING_MODEL"); //$NON-NLS-1$
    }

    /** @return the diagnostic-as-warning option (DIAG_WARNING), or null. */
    public static IOption getDiagWarningOption(ITool tool) {
        return getOptionByTag(tool, "DIAG_WARNING"); //$NON-NLS-1$
    }

    /** @return the diagnostic wrap option (DIAG_WRAP), or null. */
    public static IOption getDiagnosticWrapOption(ITool tool) {
        return getOptionByTag(tool, "DIAG_WRAP"); //$NON-NLS-1$
    }

    /** @return the display error number option (DISPLAY_ERROR_NUMBER), or null. */
    public static IOption getDisplayErrorNumberOption(ITool tool) {
        return getOptionByTag(tool, "DISPLAY_ERROR_NUMBER"); //$NON-NLS-1$
    }

    /** @return the include path option (INCLUDE_PATH), or null. */
    public static IOption getIncludePathOption(ITool tool) {
        return getOptionByTag(tool, "INCLUDE_PATH"); //$NON-NLS-1$
    }

    /** @return the library option (LIBRARY), or null. */
    public static IOption getLibraryOption(ITool tool) {
        return getLinkerLibraryOption(tool);
    }

    /** @return the map file option (MAP_FILE), or null. */
    public static IOption getMapFileOption(ITool tool) {
        return getOptionByTag(tool, "MAP_FILE"); //$NON-NLS-1$
    }

    /** @return the object directory option (OBJ_DIRECTORY), or null. */
    public static IOption getObjDirectoryOption(ITool tool) {
        return getOptionByTag(tool, "OBJ_DIRECTORY"); //$NON-NLS-1$
    }

    /** @return the object extension option (OBJ_EXTENSION), or null. */
    public static IOption getObjExtensionOption(ITool tool) {
        return getOptionByTag(tool, "OBJ_EXTENSION"); //$NON-NLS-1$
    }

    /** @return the output file option (OUTPUT_FILE), or null. */
    public static IOption getOutputFileOption(ITool tool) {
        return getOptionByTag(tool, "OUTPUT_FILE"); //$NON-NLS-1$
    }

    /** @return the power advice option (ADVICE__POWER), or null. */
    public static IOption getPowerAdviceOption(ITool tool) {
        return getOptionByTag(tool, "ADVICE__POWER"); //$NON-NLS-1$
    }

    /** @return the program compilation mode option (PROGRAM_LEVEL_COMPILE), or null. */
    public static IOption getProgramCompilationModeOption(ITool tool) {
        return getOptionByTag(tool, "PROGRAM_LEVEL_COMPILE"); //$NON-NLS-1$
    }

    /** @return the library search path option (SEARCH_PATH), or null. */
    public static IOption getSearchPathOption(ITool tool) {
        return getOptionByTag(tool, "SEARCH_PATH"); //$NON-NLS-1$
    }

    /** @return the temporary directory option (TEMP_DIRECTORY), or null. */
    public static IOption getTempDirectoryOption(ITool tool) {
        return getOptionByTag(tool, "TEMP_DIRECTORY"); //$NON-NLS-1$
    }

    /** @return the tool enable option (TOOL_ENABLE), or null. */
    public static IOption getToolEnableOption(ITool tool) {
        return getOptionByTag(tool, "TOOL_ENABLE"); //$NON-NLS-1$
    }

    /** @return the XML link information option (XML_LINK_INFO), or null. */
    public static IOption getXMLLinkInfoOption(ITool tool) {
        return getOptionByTag(tool, "XML_LINK_INFO"); //$NON-NLS-1$
    }
}
