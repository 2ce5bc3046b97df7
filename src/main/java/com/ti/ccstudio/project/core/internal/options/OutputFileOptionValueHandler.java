package com.ti.ccstudio.project.core.internal.options;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Values of the linker's and archiver's output file option.
 */
public class OutputFileOptionValueHandler {

    private OutputFileOptionValueHandler() {
    }

    /** @return the artifact name with its extension, quoted, e.g. <code>"${ProjName}.out"</code>. */
    public static String composeOutputFileName(IConfiguration configuration, ITool tool) {
        String extension = configuration.getArtifactExtension();
        return CTIProjectCoreUtils.quote(configuration.getArtifactName()
                + (extension == null || extension.isEmpty() ? "" : "." + extension)); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
