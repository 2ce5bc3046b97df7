// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables: plain host, only the members the project uses.
package org.eclipse.cdt.core.cdtvariables;

/**
 * A set of user-defined build variables that can be stored (for example the workspace's).
 */
public interface IStorableCdtVariables {

    ICdtVariable[] getMacros();

    ICdtVariable getMacro(String name);

    ICdtVariable createMacro(String name, int type, String value);

    ICdtVariable createMacro(String name, int type, String[] value);

    ICdtVariable deleteMacro(String name);

    void deleteAll();

    boolean isEmpty();

    boolean isChanged();
}
