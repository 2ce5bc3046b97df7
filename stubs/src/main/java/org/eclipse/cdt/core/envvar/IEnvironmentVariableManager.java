// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.envvar.IEnvironmentVariableManager (plain host).
package org.eclipse.cdt.core.envvar;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

/** The build environment. */
public interface IEnvironmentVariableManager {

    /** @return the host environment (EnvironmentReader) sorted by name; build macros in values resolved when asked */
    IEnvironmentVariable[] getVariables(ICConfigurationDescription cfg, boolean resolveMacros);
}
