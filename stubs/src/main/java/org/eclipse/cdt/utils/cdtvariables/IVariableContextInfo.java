// Stand-in for the Eclipse CDT type org.eclipse.cdt.utils.cdtvariables.IVariableContextInfo (plain host).
package org.eclipse.cdt.utils.cdtvariables;

/** The context in which build variables are resolved. */
public interface IVariableContextInfo {
}
