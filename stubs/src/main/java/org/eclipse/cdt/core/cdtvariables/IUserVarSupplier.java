// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.cdtvariables.IUserVarSupplier (plain host).
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * User-defined build variables: the workspace's (kept in the workspace preferences) and a
 * configuration's (kept with its description, in <code>.cproject</code>).
 */
public interface IUserVarSupplier {

    /** @return the configuration's variables, the workspace's for <code>null</code> */
    ICdtVariable[] getMacros(ICConfigurationDescription contextData);

    /** Creates (or replaces) a variable of the configuration, of the workspace for <code>null</code>. */
    ICdtVariable createMacro(String name, int type, String value, ICConfigurationDescription contextData);

    /** @return a copy of the workspace variables to edit */
    IStorableCdtVariables getWorkspaceVariablesCopy();

    /** Replaces and stores the workspace variables; @return whether they changed */
    boolean setWorkspaceVariables(IStorableCdtVariables vars) throws CoreException;
}
