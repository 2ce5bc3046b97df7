/*
 * Copies option values from one source tool to one target tool for AConfigurationInitializer,
 * which makes a delegate for each matched tool pair. Each option's id, value and enumerated
 * literal pass through the initializer's conversion hooks, and a null id or value skips that
 * option.
 */
package com.ti.common.project.core.internal.initializer;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/** Copies the options a source tool sets itself to a target tool, through the initializer's conversions. */
public class AOptionCopierDelegate {

    private final AConfigurationInitializer initializer;

    AOptionCopierDelegate(AConfigurationInitializer initializer) {
        this.initializer = initializer;
    }

    /** Copies the options; list entries are added to those of the target, other values replace it. */
    public void copyOptions(ITool t_tool, ITool s_tool) {
        for (IOption s_option : s_tool.getOptions()) {
            // Options inherited from a super-class are skipped, so only values set on the source
            // tool itself are copied.
            if (s_option.getOptionHolder() != s_tool) {
                continue;
            }
            try {
                String s_optionId = CTIProjectCoreUtils.stripChildNumbers(s_option.getId());
                String t_optionId = initializer.doConvertOptionId(s_option, s_optionId, t_tool, s_tool);
                // If no target option has the converted super-class id, t_option stays null, which
                // also leaves value null below and skips the option.
                IOption t_option = t_optionId == null ? null : t_tool.getOptionBySuperClassId(t_optionId);
                // Lists are copied so the value hook can change them without altering the source
                // option.
                Object value = s_option.getValue() instanceof Collection<?>
                        ? new ArrayList<>((Collection<?>) s_option.getValue()) : s_option.getValue();
                value = t_option == null ? null
                        : initializer.doConvertOptionValue(t_option, s_option, s_optionId, value, t_tool, s_tool);
                if (value instanceof String && s_option.getValueType() == IOption.ENUMERATED
                        && t_option.getValueType() == IOption.ENUMERATED) {
                    value = initializer.doConvertEnumeratedLiteral(t_option, s_option, s_optionId, (String) value,
                            t_tool, s_tool);
                }
                if (value instanceof Collection<?> || value instanceof String[]) {
                    CTIProjectCoreUtils.setBuildOption(t_tool, t_option, value, false);
                } else if (value != null) {
                    CTIProjectCoreUtils.setBuildOption(t_tool, t_option, value);
                }
            } catch (BuildException bx) {
                // The failure is logged against the target tool, and the loop continues with the
                // next option.
                initializer.logError(t_tool, bx);
            }
        }
    }
}
