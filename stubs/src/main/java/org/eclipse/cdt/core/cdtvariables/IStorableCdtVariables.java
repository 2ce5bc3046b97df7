// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables (plain host).
package org.eclipse.cdt.core.cdtvariables;

/** User-defined build variables that can be stored (the workspace's). */
public interface IStorableCdtVariables {

    ICdtVariable[] getMacros();

    ICdtVariable getMacro(String name);

    ICdtVariable createMacro(String name, int type, String value);
}
