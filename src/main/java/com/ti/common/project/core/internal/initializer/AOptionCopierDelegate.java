package com.ti.common.project.core.internal.initializer;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Copies the option settings of a source tool to a target tool, converting option ids, values and
 * enumerated value ids through the conversions a sub-class supplies (a configuration initializer
 * supplies its own). Only the options whose value the source tool itself holds are copied; values
 * it inherits from its super-classes are not.
 */
public abstract class AOptionCopierDelegate {

    /** @return The id of the target option for a source option, or <code>null</code> to skip it. */
    protected abstract String convertOptionId(IOption s_option, String s_optionId, ITool t_tool, ITool s_tool);

    /**
     * @return The value for the target option, or <code>null</code> to skip it.
     * @throws BuildException If an option cannot be read.
     */
    protected abstract Object convertOptionValue(IOption t_option, IOption s_option, String s_optionId,
            Object value, ITool t_tool, ITool s_tool) throws BuildException;

    /** @return The enumerated value id for the target option. */
    protected abstract String convertEnumeratedLiteral(IOption t_option, IOption s_option, String s_optionId,
            String literal, ITool t_tool, ITool s_tool);

    /** Reports an option that could not be copied; the copy goes on with the next option. */
    protected abstract void handleError(ITool t_tool, BuildException x);

    /**
     * Copies the options the source tool sets to the target tool. List values are added to the
     * entries the target option holds already (each entry once); other values replace the target
     * value.
     */
    public void copyOptions(ITool t_tool, ITool s_tool) {
        for (IOption s_option : s_tool.getOptions()) {
            if (s_option.getOptionHolder() != s_tool) {
                continue;
            }

            try {
                // the id of the extension option the source option derives from
                String s_optionId = CTIProjectCoreUtils.stripChildNumbers(s_option.getId());

                String t_optionId = convertOptionId(s_option, s_optionId, t_tool, s_tool);
                if (t_optionId == null) {
                    continue;
                }
                IOption t_option = t_tool.getOptionBySuperClassId(t_optionId);
                if (t_option == null) {
                    continue;
                }

                Object value = s_option.getValue();
                if (value instanceof Collection<?>) {
                    value = new ArrayList<Object>((Collection<?>) value);
                }
                value = convertOptionValue(t_option, s_option, s_optionId, value, t_tool, s_tool);
                if (value == null) {
                    continue;
                }

                if (value instanceof String && s_option.getValueType() == IOption.ENUMERATED
                        && t_option.getValueType() == IOption.ENUMERATED) {
                    value = convertEnumeratedLiteral(t_option, s_option, s_optionId, (String) value, t_tool, s_tool);
                    if (value == null) {
                        continue;
                    }
                }

                if (value instanceof Collection<?> || value instanceof String[]) {
                    List<String> entries = new ArrayList<String>();
                    if (value instanceof String[]) {
                        for (String entry : (String[]) value) {
                            entries.add(entry);
                        }
                    } else {
                        for (Object entry : (Collection<?>) value) {
                            entries.add(String.valueOf(entry));
                        }
                    }
                    CTIProjectCoreUtils.setBuildOption(t_tool, t_option, entries, false);
                } else {
                    CTIProjectCoreUtils.setBuildOption(t_tool, t_option, value);
                }
            } catch (BuildException bx) {
                handleError(t_tool, bx);
            }
        }
    }
}
