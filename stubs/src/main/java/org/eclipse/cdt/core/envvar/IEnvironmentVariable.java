// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.envvar.IEnvironmentVariable (plain host).
package org.eclipse.cdt.core.envvar;

/** A build environment variable. */
public interface IEnvironmentVariable {

    String getName();

    String getValue();
}
