// Stand-in for the Eclipse CDT type org.eclipse.cdt.utils.spawner.EnvironmentReader: plain host, only the members the project uses.
package org.eclipse.cdt.utils.spawner;

import java.util.Map;
import java.util.Properties;

/**
 * Reads the host environment once and keeps it; when the cache is set back to <code>null</code>
 * (for example through reflection) it is read again on next use.
 */
public class EnvironmentReader {

    private static Properties envVars;

    private EnvironmentReader() {
    }

    private static synchronized Properties getCache() {
        Properties vars = envVars;
        if (vars == null) {
            vars = new Properties();
            for (Map.Entry<String, String> e : System.getenv().entrySet())
                vars.setProperty(e.getKey(), e.getValue());
            envVars = vars;
        }
        return vars;
    }

    /** @return a copy of the host environment */
    public static Properties getEnvVars() {
        return (Properties) getCache().clone();
    }

    /** @return the value of a host environment variable, or <code>null</code> */
    public static String getEnvVar(String name) {
        return getCache().getProperty(name);
    }
}
