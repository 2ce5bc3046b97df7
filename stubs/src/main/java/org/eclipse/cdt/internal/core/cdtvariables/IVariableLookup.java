// Stand-in helper of the CDT stand-in (no CDT counterpart): a variable context that can look variables up.
package org.eclipse.cdt.internal.core.cdtvariables;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.utils.cdtvariables.IVariableContextInfo;

/**
 * A context that finds build variables by name (configuration, project or workspace context).
 */
public interface IVariableLookup extends IVariableContextInfo {

    /** @return the variable of this name visible in the context, or <code>null</code> */
    ICdtVariable getVariable(String name);
}
