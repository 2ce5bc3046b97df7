package com.ti.common.project.core.initializer;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * The attributes of a project configuration that select device specific data (files to copy,
 * linker command file locations, default options): the code generation tool version, the
 * endianness and the output format.
 */
public final class ProjectAttributes {

    /** The code generation tool version, may be <code>null</code>. */
    public final Version toolVersion;

    /** The endianness, may be <code>null</code>. */
    public final ICommonTypes.Endianness endianness;

    /** The output format, may be <code>null</code>. */
    public final ICommonTypes.OutputFormat outputFormat;

    private ProjectAttributes(Version toolVersion, ICommonTypes.Endianness endianness,
            ICommonTypes.OutputFormat outputFormat) {
        this.toolVersion = toolVersion;
        this.endianness = endianness;
        this.outputFormat = outputFormat;
    }

    /**
     * Creates the attributes from the arguments of a configuration initializer.
     *
     * @return The attributes; absent arguments give <code>null</code> fields.
     */
    public static ProjectAttributes createFrom(Map<String, ?> args) {
        return new ProjectAttributes(
                CTIInitializerCommand.getToolVersion(args),
                CTIInitializerCommand.getEndianness(args),
                CTIInitializerCommand.getOutputFormat(args));
    }

    /**
     * Creates the attributes from the settings stored with a build configuration.
     *
     * @return The attributes; settings not stored give <code>null</code> fields.
     */
    public static ProjectAttributes createFrom(IConfiguration configuration) {
        if (configuration == null) {
            return new ProjectAttributes(null, null, null);
        }
        return new ProjectAttributes(
                ProjectCoreUtils.getCodegenVersion(configuration),
                ProjectCoreUtils.getEndianness(configuration),
                ProjectCoreUtils.getOutputFormat(configuration));
    }
}
