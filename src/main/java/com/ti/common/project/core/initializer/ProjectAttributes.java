package com.ti.common.project.core.initializer;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/** The configuration attributes that select device data (each may be <code>null</code>). */
public final class ProjectAttributes {

    /** The code generation tool version. */
    public final Version toolVersion;

    /** The endianness. */
    public final ICommonTypes.Endianness endianness;

    /** The output format. */
    public final ICommonTypes.OutputFormat outputFormat;

    private ProjectAttributes(Version toolVersion, ICommonTypes.Endianness endianness,
            ICommonTypes.OutputFormat outputFormat) {
        this.toolVersion = toolVersion;
        this.endianness = endianness;
        this.outputFormat = outputFormat;
    }

    /** @return The attributes of the initializer arguments. */
    public static ProjectAttributes createFrom(Map<String, ?> args) {
        return new ProjectAttributes(CTIInitializerCommand.getToolVersion(args),
                CTIInitializerCommand.getEndianness(args), CTIInitializerCommand.getOutputFormat(args));
    }

    /** @return The attributes stored with the configuration. */
    public static ProjectAttributes createFrom(IConfiguration configuration) {
        return configuration == null ? new ProjectAttributes(null, null, null)
                : new ProjectAttributes(ProjectCoreUtils.getCodegenVersion(configuration),
                        ProjectCoreUtils.getEndianness(configuration), ProjectCoreUtils.getOutputFormat(configuration));
    }
}
