// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IBuildObject: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * An element of the managed build model.
 */
public interface IBuildObject {

    /** @return the unique id */
    String getId();

    /** @return the name */
    String getName();

    /** @return the id without a trailing version (<code>_major.minor.micro</code>) */
    String getBaseId();
}
