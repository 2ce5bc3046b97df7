// Stand-in for the Eclipse CDT type org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor: plain host, only the members the project uses.
package org.eclipse.cdt.utils.cdtvariables;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.internal.core.cdtvariables.IVariableLookup;

/**
 * Resolves build variables by name in a context; a variable that does not exist gives
 * <code>inexistentMacroValue</code> (an error when that is <code>null</code>). Subclasses may
 * override the two resolve methods.
 */
public class SupplierBasedCdtVariableSubstitutor implements IVariableSubstitutor {

    private IVariableContextInfo fContextInfo;
    private String fInexistentMacroValue;
    private String fListDelimiter;

    public SupplierBasedCdtVariableSubstitutor(IVariableContextInfo contextInfo, String inexistentMacroValue,
            String listDelimiter) {
        fContextInfo = contextInfo;
        fInexistentMacroValue = inexistentMacroValue;
        fListDelimiter = listDelimiter;
    }

    public IVariableContextInfo getMacroContextInfo() {
        return fContextInfo;
    }

    public void setMacroContextInfo(IVariableContextInfo info) {
        fContextInfo = info;
    }

    protected ICdtVariable findVariable(String macroName) {
        if (fContextInfo instanceof IVariableLookup)
            return ((IVariableLookup) fContextInfo).getVariable(macroName);
        return null;
    }

    private static final ThreadLocal<java.util.Set<String>> RESOLVING = ThreadLocal
            .withInitial(java.util.HashSet::new);

    @Override
    public String resolveToString(String macroName) throws CdtVariableException {
        // A variable whose value refers to itself (directly or not) is left as a reference.
        java.util.Set<String> active = RESOLVING.get();
        if (!active.add(macroName))
            return CdtVariableResolver.createVariableReference(macroName);
        try {
            return doResolveToString(macroName);
        } finally {
            active.remove(macroName);
        }
    }

    private String doResolveToString(String macroName) throws CdtVariableException {
        ICdtVariable var = findVariable(macroName);
        if (var == null) {
            if (fInexistentMacroValue != null)
                return fInexistentMacroValue;
            throw new CdtVariableException("Variable is not defined: " + macroName); //$NON-NLS-1$
        }
        String[] list = var.getStringListValue();
        if (org.eclipse.cdt.core.cdtvariables.CdtVariable.isListType(var.getValueType()) && list != null) {
            String delimiter = fListDelimiter != null ? fListDelimiter : " "; //$NON-NLS-1$
            StringBuilder sb = new StringBuilder();
            for (String v : list) {
                if (sb.length() > 0)
                    sb.append(delimiter);
                sb.append(CdtVariableResolver.resolveToString(v, this));
            }
            return sb.toString();
        }
        String value = var.getStringValue();
        return value == null ? "" : CdtVariableResolver.resolveToString(value, this); //$NON-NLS-1$
    }

    @Override
    public String[] resolveToStringList(String macroName) throws CdtVariableException {
        java.util.Set<String> active = RESOLVING.get();
        if (!active.add(macroName))
            return new String[] { CdtVariableResolver.createVariableReference(macroName) };
        try {
            return doResolveToStringList(macroName);
        } finally {
            active.remove(macroName);
        }
    }

    private String[] doResolveToStringList(String macroName) throws CdtVariableException {
        ICdtVariable var = findVariable(macroName);
        if (var == null) {
            if (fInexistentMacroValue != null)
                return new String[] { fInexistentMacroValue };
            throw new CdtVariableException("Variable is not defined: " + macroName); //$NON-NLS-1$
        }
        if (org.eclipse.cdt.core.cdtvariables.CdtVariable.isListType(var.getValueType())) {
            String[] list = var.getStringListValue();
            String[] result = new String[list == null ? 0 : list.length];
            for (int i = 0; i < result.length; i++)
                result[i] = CdtVariableResolver.resolveToString(list[i], this);
            return result;
        }
        return new String[] { doResolveToString(macroName) };
    }
}
