// Stand-in for the Eclipse CDT type org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor: plain host, only the members the project uses.
package org.eclipse.cdt.utils.cdtvariables;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;

/**
 * Gives the value of a build variable by name.
 */
public interface IVariableSubstitutor {

    String resolveToString(String macroName) throws CdtVariableException;

    String[] resolveToStringList(String macroName) throws CdtVariableException;
}
