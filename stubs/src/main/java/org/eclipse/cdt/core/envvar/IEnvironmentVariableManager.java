// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.envvar.IEnvironmentVariableManager: plain host, only the members the project uses.
package org.eclipse.cdt.core.envvar;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

/**
 * The build environment: the host environment (read by EnvironmentReader) with build macros in
 * the values resolved on request.
 */
public interface IEnvironmentVariableManager {

    IEnvironmentVariable[] getVariables(ICConfigurationDescription cfg, boolean resolveMacros);

    IEnvironmentVariable getVariable(String name, ICConfigurationDescription cfg, boolean resolveMacros);

    String getDefaultDelimiter();
}
