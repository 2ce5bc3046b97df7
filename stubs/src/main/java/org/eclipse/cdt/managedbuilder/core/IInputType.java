// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IInputType: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * An input type of a tool.
 */
public interface IInputType extends IBuildObject {

    ITool getParent();

    IInputType getSuperClass();

    /** @return the source extensions (<code>sources</code>) */
    String[] getSourceExtensions(ITool tool);

    /** @return the dependency extensions (<code>dependencyExtensions</code>) */
    String[] getDependencyExtensions(ITool tool);

    /** @return the make variable (<code>buildVariable</code>), or <code>null</code> */
    String getBuildVariable();

    boolean getPrimaryInput();

    /** @return whether several inputs go into one invocation (<code>multipleOfType</code>) */
    boolean getMultipleOfType();
}
