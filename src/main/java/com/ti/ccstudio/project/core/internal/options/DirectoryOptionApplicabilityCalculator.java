package com.ti.ccstudio.project.core.internal.options;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * How the compiler's object directory is chosen.
 */
public class DirectoryOptionApplicabilityCalculator {

    private DirectoryOptionApplicabilityCalculator() {
    }

    /** @return true while the tool's object directory option exists and is not set: objects follow their sources' folders. */
    public static boolean inAutomaticMode(ITool tool) {
        IOption option = ProjectCoreUtils.getObjDirectoryOption(tool);
        return option != null && option.getValue().toString().isBlank();
    }
}
