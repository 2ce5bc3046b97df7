// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider (plain host).
package org.eclipse.cdt.managedbuilder.macros;

/** Resolves build macros in a context. */
public interface IBuildMacroProvider {

    int CONTEXT_FILE = 1;
    int CONTEXT_OPTION = 2;
    int CONTEXT_CONFIGURATION = 3;
    int CONTEXT_PROJECT = 4;
    int CONTEXT_WORKSPACE = 5;

    /**
     * @param contextData a configuration (or a tool, tool chain, option, builder, resource info,
     *            configuration description of one), a project, or <code>null</code> for the workspace
     * @return the value with references resolved; an unknown macro gives <code>nonexistentMacrosValue</code>
     *         (an exception when that is <code>null</code>)
     */
    String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
            Object contextData) throws BuildMacroException;
}
