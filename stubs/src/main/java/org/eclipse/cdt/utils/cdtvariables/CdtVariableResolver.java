// Stand-in for the Eclipse CDT type org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver: plain host, only the members the project uses.
package org.eclipse.cdt.utils.cdtvariables;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;

/**
 * Replaces <code>${NAME}</code> references in text through a substitutor. Substituted values are
 * resolved again by the substitutor itself, not here, so a substitutor that gives back a reference
 * leaves it as it is. An unclosed <code>${</code> stays as it is.
 */
public class CdtVariableResolver {

    public static final String VARIABLE_PREFIX = "${"; //$NON-NLS-1$
    public static final char VARIABLE_SUFFIX = '}';

    public static final String VAR_PROJ_NAME = "ProjName"; //$NON-NLS-1$
    public static final String VAR_CONFIG_NAME = "ConfigName"; //$NON-NLS-1$

    /** @return <code>${name}</code> */
    public static String createVariableReference(String name) {
        return VARIABLE_PREFIX + name + VARIABLE_SUFFIX;
    }

    /** @return the text with each reference replaced by its value */
    public static String resolveToString(String string, IVariableSubstitutor substitutor) throws CdtVariableException {
        if (string == null || string.indexOf(VARIABLE_PREFIX) < 0)
            return string;
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (true) {
            int start = string.indexOf(VARIABLE_PREFIX, pos);
            if (start < 0) {
                sb.append(string, pos, string.length());
                break;
            }
            int end = string.indexOf(VARIABLE_SUFFIX, start + 2);
            if (end < 0) {
                sb.append(string, pos, string.length());
                break;
            }
            sb.append(string, pos, start);
            String name = string.substring(start + 2, end);
            sb.append(substitutor.resolveToString(name));
            pos = end + 1;
        }
        return sb.toString();
    }

    /**
     * @return the values of a text that is just one reference to a list variable, else the resolved
     *         text as a one-entry list
     */
    public static String[] resolveToStringList(String string, IVariableSubstitutor substitutor)
            throws CdtVariableException {
        if (string != null && string.startsWith(VARIABLE_PREFIX) && string.indexOf(VARIABLE_SUFFIX) == string.length() - 1)
            return substitutor.resolveToStringList(string.substring(2, string.length() - 1));
        return new String[] { resolveToString(string, substitutor) };
    }

    /** @return the names referenced in the text */
    public static String[] getReferencedNames(String string) {
        List<String> names = new ArrayList<String>();
        int pos = 0;
        while (string != null) {
            int start = string.indexOf(VARIABLE_PREFIX, pos);
            if (start < 0)
                break;
            int end = string.indexOf(VARIABLE_SUFFIX, start + 2);
            if (end < 0)
                break;
            names.add(string.substring(start + 2, end));
            pos = end + 1;
        }
        return names.toArray(new String[names.size()]);
    }
}
