// Stand-in for the Eclipse CDT type org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver (plain host).
package org.eclipse.cdt.utils.cdtvariables;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;

/** Replaces the <code>${NAME}</code> references of a text through a substitutor (an unclosed one stays). */
public class CdtVariableResolver {

    public static String createVariableReference(String name) {
        return "${" + name + "}";
    }

    public static String resolveToString(String string, SupplierBasedCdtVariableSubstitutor substitutor)
            throws CdtVariableException {
        if (string == null)
            return null;
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        int start;
        int end;
        while ((start = string.indexOf("${", pos)) >= 0 && (end = string.indexOf('}', start + 2)) >= 0) {
            sb.append(string, pos, start).append(substitutor.resolveToString(string.substring(start + 2, end)));
            pos = end + 1;
        }
        return sb.append(string, pos, string.length()).toString();
    }
}
