// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.macros.IMacroContextInfoProvider (plain host).
package org.eclipse.cdt.managedbuilder.internal.macros;

/** Gives the context in which macros are resolved (BuildMacroProvider). */
public interface IMacroContextInfoProvider {
}
