// Stand-in for the Eclipse CDT type org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor (plain host).
package org.eclipse.cdt.utils.cdtvariables;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.internal.core.cdtvariables.IVariableLookup;

/**
 * Resolves build variables by name in a context; values are resolved in turn (a variable that
 * refers to itself stays a reference); an unknown variable gives <code>inexistentMacroValue</code>,
 * an exception when that is <code>null</code>.
 */
public class SupplierBasedCdtVariableSubstitutor {

    private static final ThreadLocal<Set<String>> RESOLVING = ThreadLocal.withInitial(HashSet::new);

    private final IVariableContextInfo fContextInfo;
    private final String fInexistentMacroValue;

    public SupplierBasedCdtVariableSubstitutor(IVariableContextInfo contextInfo, String inexistentMacroValue,
            String listDelimiter) {
        fContextInfo = contextInfo;
        fInexistentMacroValue = inexistentMacroValue;
    }

    /** @return the variable in the context, or <code>null</code> */
    protected ICdtVariable findVariable(String macroName) {
        return fContextInfo instanceof IVariableLookup ? ((IVariableLookup) fContextInfo).getVariable(macroName) : null;
    }

    public String resolveToString(String macroName) throws CdtVariableException {
        ICdtVariable var = findVariable(macroName);
        if (var == null) {
            if (fInexistentMacroValue != null)
                return fInexistentMacroValue;
            throw new CdtVariableException("Variable is not defined: " + macroName);
        }
        Set<String> active = RESOLVING.get();
        if (!active.add(macroName))
            return CdtVariableResolver.createVariableReference(macroName);
        try {
            String value = var.getStringValue();
            return value == null ? "" : CdtVariableResolver.resolveToString(value, this);
        } finally {
            active.remove(macroName);
        }
    }

    public String[] resolveToStringList(String macroName) throws CdtVariableException {
        return new String[] { resolveToString(macroName) };
    }
}
