package com.ti.ccstudio.project.core.internal.options;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Decides how the compiler's object directory is chosen.
 */
public class DirectoryOptionApplicabilityCalculator {

    private DirectoryOptionApplicabilityCalculator() {
    }

    /**
     * Returns whether the object directory of a compiler tool is chosen automatically (following
     * each source's folder), which is the case while the user has not set the object directory
     * option.
     *
     * @param tool the compiler tool.
     * @return true in automatic mode; false if the tool has no object directory option or it is set.
     */
    public static boolean inAutomaticMode(ITool tool) {
        IOption option = ProjectCoreUtils.getObjDirectoryOption(tool);
        if (option == null) {
            return false;
        }
        Object value = option.getValue();
        return value == null || value.toString().trim().isEmpty();
    }
}
