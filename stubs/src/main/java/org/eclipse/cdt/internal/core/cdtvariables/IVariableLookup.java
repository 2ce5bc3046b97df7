// Stand-in helper (no CDT counterpart): a variable context that finds variables by name.
package org.eclipse.cdt.internal.core.cdtvariables;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.utils.cdtvariables.IVariableContextInfo;

/** A context that finds build variables by name. */
public interface IVariableLookup extends IVariableContextInfo {

    /** @return the variable visible in the context, or <code>null</code> */
    ICdtVariable getVariable(String name);
}
