// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.macros;

/**
 * Resolves build macros in a context. The context data may be a configuration, a configuration
 * description, a managed project, a project, a tool, tool chain, builder, option or resource info
 * (their configuration), or <code>null</code>/the workspace.
 */
public interface IBuildMacroProvider {

    int CONTEXT_FILE = 1;
    int CONTEXT_OPTION = 2;
    int CONTEXT_CONFIGURATION = 3;
    int CONTEXT_PROJECT = 4;
    int CONTEXT_WORKSPACE = 5;
    int CONTEXT_INSTALLATIONS = 6;
    int CONTEXT_ECLIPSEENV = 7;
    int CONTEXT_TOOL = 8;

    IBuildMacro getMacro(String macroName, int contextType, Object contextData, boolean includeParentContexts);

    IBuildMacro[] getMacros(int contextType, Object contextData, boolean includeParentContexts);

    /**
     * @return the value with macro references resolved; an unknown macro gives
     *         <code>nonexistentMacrosValue</code> (an exception when that is <code>null</code>)
     */
    String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
            Object contextData) throws BuildMacroException;

    String[] resolveStringListValues(String[] value, String nonexistentMacrosValue, String listDelimiter,
            int contextType, Object contextData) throws BuildMacroException;
}
