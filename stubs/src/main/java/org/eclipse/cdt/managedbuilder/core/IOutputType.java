// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IOutputType: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * An output type of a tool.
 */
public interface IOutputType extends IBuildObject {

    ITool getParent();

    IOutputType getSuperClass();

    /** @return the extensions (<code>outputs</code>) */
    String[] getOutputExtensions();

    /** @return the output prefix (<code>outputPrefix</code>), "" when none */
    String getOutputPrefix();

    /** @return the explicit output names (<code>outputNames</code>), or an empty array */
    String[] getOutputNames();

    /** @return the name pattern (<code>namePattern</code>), or <code>null</code> */
    String getNamePattern();

    /** @return the name provider named by <code>nameProvider</code>, or <code>null</code> */
    IManagedOutputNameProvider getNameProvider();

    /** @return the make variable (<code>buildVariable</code>), or <code>null</code> */
    String getBuildVariable();

    boolean getPrimaryOutput();

    /** @return the id of the primary input type (<code>primaryInputType</code>), or <code>null</code> */
    String getPrimaryInputTypeId();
}
