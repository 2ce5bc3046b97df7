// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.CCorePlugin (plain host).
package org.eclipse.cdt.core;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.envvar.IEnvironmentVariableManager;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.internal.core.cdtvariables.UserDefinedVariableSupplier;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/** The C/C++ core; the activator of the stand-in bundle (starts the project description manager). */
public class CCorePlugin extends Plugin {

    public static final String PLUGIN_ID = "org.eclipse.cdt.core";

    private static CCorePlugin plugin;

    /** The projects the index manager was asked to reindex. */
    public static final List<IProject> REINDEXED = new ArrayList<IProject>();

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        CProjectDescriptionManager.getInstance().startup();
    }

    /**
     * Unlike CDT, whose getDefault returns null until the bundle has started, this stub makes an
     * unstarted instance on first call; start replaces it.
     */
    public static synchronized CCorePlugin getDefault() {
        if (plugin == null)
            plugin = new CCorePlugin();
        return plugin;
    }

    /** @return the host environment (EnvironmentReader) sorted by name; build macros in values resolved for the configuration when asked */
    public IEnvironmentVariableManager getBuildEnvironmentManager() {
        // Only the host environment is returned, unlike CDT, whose build environment also holds
        // variables the configuration contributes; a value whose macros fail to resolve is kept as
        // it is.
        return (cfg, resolve) -> new TreeMap<Object, Object>(EnvironmentReader.getEnvVars()).entrySet().stream()
                .map(e -> variable(e.getKey().toString(), e.getValue().toString(), resolve ? cfg : null))
                .toArray(IEnvironmentVariable[]::new);
    }

    private static IEnvironmentVariable variable(String name, String value, Object cfg) {
        String v = value;
        if (cfg != null)
            try {
                v = CdtVariableResolver.resolveToString(value,
                        BuildMacroProvider.getDefault().createSubstitutor(ManagedBuildManager.getConfigurationForDescription(
                                (org.eclipse.cdt.core.settings.model.ICConfigurationDescription) cfg)));
            } catch (CdtVariableException e) {
                // as it is
            }
        String resolved = v;
        return new IEnvironmentVariable() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getValue() {
                return resolved;
            }
        };
    }

    /** @return the indexer: it records each project it is asked to reindex ({@link #REINDEXED}) */
    public static IIndexManager getIndexManager() {
        // reindex only records the project in REINDEXED, ignoring null, unlike CDT, whose index
        // manager rebuilds the project's index.
        return project -> {
            synchronized (REINDEXED) {
                if (project != null)
                    REINDEXED.add(project.getProject());
            }
        };
    }

    public static IUserVarSupplier getUserVarSupplier() {
        return UserDefinedVariableSupplier.getInstance();
    }

    /** @return the descriptor of the project's applied description (loaded if needed) */
    @Deprecated
    public ICDescriptor getCProjectDescription(IProject project) throws CoreException {
        CProjectDescription des = CProjectDescriptionManager.getInstance().getApplied(project);
        if (des == null)
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Not a C/C++ project: " + project.getName()));
        return new ICDescriptor() {
            @Override
            public ICStorageElement getProjectStorageElement(String id) {
                return des.getStorage(id, true);
            }

            @Override
            public void saveProjectData() throws CoreException {
                CProjectDescriptionManager.getInstance().setProjectDescription(project, des, 0, null);
            }
        };
    }

    public static void log(Throwable e) {
        IStatus status = e instanceof CoreException ? ((CoreException) e).getStatus()
                : new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e);
        if (plugin != null && plugin.getBundle() != null)
            plugin.getLog().log(status);
        else
            System.err.println(status);
    }
}
