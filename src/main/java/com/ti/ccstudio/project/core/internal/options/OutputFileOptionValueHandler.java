package com.ti.ccstudio.project.core.internal.options;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Values of the output file option of the linker and archiver.
 */
public class OutputFileOptionValueHandler {

    private OutputFileOptionValueHandler() {
    }

    /**
     * Returns the default output file option value of a tool building the configuration's
     * artifact: the artifact name with its extension, quoted, e.g. <code>"${ProjName}.out"</code>.
     *
     * @param configuration the configuration.
     * @param tool the linker or archiver tool.
     * @return the value.
     */
    public static String composeOutputFileName(IConfiguration configuration, ITool tool) {
        String name = configuration.getArtifactName();
        if (name == null || name.isEmpty()) {
            name = "${ProjName}"; //$NON-NLS-1$
        }
        String extension = configuration.getArtifactExtension();
        if (extension != null && !extension.isEmpty()) {
            name = name + '.' + extension;
        }
        return CTIProjectCoreUtils.quote(name);
    }
}
