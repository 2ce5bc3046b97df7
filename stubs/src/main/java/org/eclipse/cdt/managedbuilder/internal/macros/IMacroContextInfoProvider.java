// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.macros.IMacroContextInfoProvider: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.utils.cdtvariables.IVariableContextInfo;

/**
 * Gives the context in which macros are resolved.
 */
public interface IMacroContextInfoProvider {

    IVariableContextInfo getMacroContextInfo(int contextType, Object contextData);
}
