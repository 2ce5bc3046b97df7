package com.ti.common.project.core.internal.tools;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;

import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Answers questions about one tool chain of a build configuration: its device, tools, codegen tool
 * and the settings stored with the configuration.
 */
public interface IToolChainPropertyProvider {

    /**
     * @return The settings stored with the tool chain's configuration.
     */
    Object getConfigurationSettings();

    /**
     * @param name The property name, e.g. "codegentool", "codegentool.location", "codegentool.version",
     *            "default.rts.lib".
     * @return The property value, or <code>null</code> if unknown.
     */
    Object getProperty(String name);

    /** @return <code>true</code> if the configuration's device is a real device. */
    boolean isRealDevice();

    /** @return The device family, or <code>null</code>. */
    ICommonTypes.DeviceFamily getDeviceFamily();

    /** @return The device's CPU variant, or <code>null</code>. */
    ICommonTypes.DeviceVariant getDeviceVariant();

    /** @return The device id, or <code>null</code>. */
    String getDeviceId();

    /** @return The device's part number, or <code>null</code>. */
    String getDevicePartNumber();

    /** @return The endianness, or <code>null</code>. */
    ICommonTypes.Endianness getEndianness();

    /** @return The codegen tool version, or <code>null</code>. */
    Version getToolVersion();

    /** @return The codegen tool chain, or <code>null</code>. */
    ICommonTypes.ToolChain getToolChain();

    /** @return The output type, or <code>null</code>. */
    OutputTypeReference getOutputType();

    /** @return The output format, or <code>null</code>. */
    ICommonTypes.OutputFormat getOutputFormat();

    /** @return The ids of the tool types (root tool super-classes) the tool chain may hold. */
    Set<String> getSupportedToolTypes();

    /**
     * @param type A tool type id.
     * @return The tools of that type.
     */
    ITool[] getToolsByType(String type);

    /** @return The compiler tools. */
    ITool[] getCompilerTools();

    /** @return The linker tool, or <code>null</code>. */
    ITool getLinkerTool();

    /** @return The archiver tool, or <code>null</code>. */
    ITool getArchiverTool();

    /** @return The hex utility tool, or <code>null</code>. */
    ITool getHexTool();

    /**
     * @param compilerTool A compiler tool.
     * @return Its include path option, or <code>null</code>.
     */
    IOption getCompilerIncludePathOption(ITool compilerTool);

    /**
     * @param compilerTool A compiler tool.
     * @return Its options file option, or <code>null</code>.
     */
    IOption getCompilerOptionsFileOption(ITool compilerTool);

    /**
     * @param linkerTool A linker tool.
     * @return Its library search path option, or <code>null</code>.
     */
    IOption getLinkerSearchPathOption(ITool linkerTool);

    /**
     * @param linkerTool A linker tool.
     * @return Its library option, or <code>null</code>.
     */
    IOption getLinkerLibraryOption(ITool linkerTool);
}
