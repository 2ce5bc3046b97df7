// Stand-in for the Eclipse CDT type org.eclipse.cdt.utils.spawner.EnvironmentReader (plain host).
package org.eclipse.cdt.utils.spawner;

import java.util.Properties;

/** The host environment, read once; read again when the cache is set back to <code>null</code> (by reflection). */
public class EnvironmentReader {

    private static Properties envVars;

    private static synchronized Properties cache() {
        if (envVars == null) {
            envVars = new Properties();
            envVars.putAll(System.getenv());
        }
        return envVars;
    }

    /** @return a copy of the host environment */
    public static Properties getEnvVars() {
        return (Properties) cache().clone();
    }

    public static String getEnvVar(String name) {
        return cache().getProperty(name);
    }
}
