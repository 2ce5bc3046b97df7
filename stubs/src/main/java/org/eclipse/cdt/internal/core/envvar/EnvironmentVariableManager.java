// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.envvar.EnvironmentVariableManager: plain host, only the members the project uses.
package org.eclipse.cdt.internal.core.envvar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.envvar.EnvironmentVariable;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.envvar.IEnvironmentVariableManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;

/**
 * The build environment: the host environment as EnvironmentReader has it (sorted by name); with
 * <code>resolveMacros</code>, build variable references in the values are resolved in the
 * configuration's context.
 */
public class EnvironmentVariableManager implements IEnvironmentVariableManager {

    private static final EnvironmentVariableManager INSTANCE = new EnvironmentVariableManager();

    public static EnvironmentVariableManager getDefault() {
        return INSTANCE;
    }

    private static String resolve(String value, ICConfigurationDescription cfg, boolean resolveMacros) {
        if (!resolveMacros || value == null || value.indexOf("${") < 0) //$NON-NLS-1$
            return value;
        IConfiguration c = cfg == null ? null : ManagedBuildManager.getConfigurationForDescription(cfg);
        SupplierBasedCdtVariableSubstitutor sub = BuildMacroProvider.getDefault().createSubstitutor(c);
        try {
            return CdtVariableResolver.resolveToString(value, sub);
        } catch (CdtVariableException e) {
            return value;
        }
    }

    @Override
    public IEnvironmentVariable[] getVariables(ICConfigurationDescription cfg, boolean resolveMacros) {
        Properties env = EnvironmentReader.getEnvVars();
        List<IEnvironmentVariable> vars = new ArrayList<IEnvironmentVariable>();
        for (String name : new TreeSet<String>(env.stringPropertyNames()))
            vars.add(new EnvironmentVariable(name, resolve(env.getProperty(name), cfg, resolveMacros)));
        return vars.toArray(new IEnvironmentVariable[vars.size()]);
    }

    @Override
    public IEnvironmentVariable getVariable(String name, ICConfigurationDescription cfg, boolean resolveMacros) {
        String v = EnvironmentReader.getEnvVar(name);
        return v == null ? null : new EnvironmentVariable(name, resolve(v, cfg, resolveMacros));
    }

    @Override
    public String getDefaultDelimiter() {
        return File.pathSeparator;
    }
}
