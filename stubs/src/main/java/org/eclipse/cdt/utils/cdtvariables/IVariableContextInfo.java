// Stand-in for the Eclipse CDT type org.eclipse.cdt.utils.cdtvariables.IVariableContextInfo: plain host, only the members the project uses.
package org.eclipse.cdt.utils.cdtvariables;

/**
 * The context in which build variables are resolved (for example a configuration).
 */
public interface IVariableContextInfo {
}
