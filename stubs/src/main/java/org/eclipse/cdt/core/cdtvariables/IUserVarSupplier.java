// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.cdtvariables.IUserVarSupplier: plain host, only the members the project uses.
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * User-defined build variables of the workspace and of configurations. Workspace variables are
 * kept in the workspace preferences; configuration variables with the configuration description
 * (saved in <code>.cproject</code> when the description is).
 */
public interface IUserVarSupplier {

    /** @return the configuration's variables (the workspace's when <code>contextData</code> is <code>null</code>) */
    ICdtVariable[] getMacros(ICConfigurationDescription contextData);

    ICdtVariable getMacro(String name, ICConfigurationDescription contextData);

    ICdtVariable createMacro(String name, int type, String value, ICConfigurationDescription contextData);

    ICdtVariable createMacro(String name, int type, String[] value, ICConfigurationDescription contextData);

    ICdtVariable deleteMacro(String name, ICConfigurationDescription contextData);

    void deleteAll(ICConfigurationDescription contextData);

    /** @return a copy of the workspace variables to edit */
    IStorableCdtVariables getWorkspaceVariablesCopy();

    /** Replaces the workspace variables and stores them; @return whether they changed */
    boolean setWorkspaceVariables(IStorableCdtVariables vars) throws CoreException;
}
