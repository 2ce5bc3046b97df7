// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.envvar.IEnvironmentVariable: plain host, only the members the project uses.
package org.eclipse.cdt.core.envvar;

/**
 * A build environment variable.
 */
public interface IEnvironmentVariable {

    int ENVVAR_REPLACE = 1;
    int ENVVAR_REMOVE = 2;
    int ENVVAR_PREPEND = 3;
    int ENVVAR_APPEND = 4;

    String getName();

    String getValue();

    int getOperation();

    String getDelimiter();
}
