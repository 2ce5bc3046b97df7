// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IBuildObject (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** An element of the managed build model. */
public interface IBuildObject {

    String getId();

    String getName();

    /** @return the id without a trailing version (<code>_major.minor.micro</code>) */
    String getBaseId();
}
