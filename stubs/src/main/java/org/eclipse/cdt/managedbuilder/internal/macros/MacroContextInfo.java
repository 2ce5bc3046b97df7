// Stand-in helper of the CDT stand-in (no CDT counterpart): the build macros visible in a configuration, project or workspace context.
package org.eclipse.cdt.managedbuilder.internal.macros;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.internal.core.cdtvariables.IVariableLookup;
import org.eclipse.cdt.internal.core.cdtvariables.UserDefinedVariableSupplier;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Looks a macro up, first match wins: the configuration's user-defined variables; the
 * configuration's built-in macros (<code>ConfigName</code>, <code>ConfigDescription</code>,
 * <code>BuildArtifactFileName</code>, <code>BuildArtifactFileBaseName</code>,
 * <code>BuildArtifactFileExt</code>, <code>BuildArtifactFilePrefix</code>); the project's
 * (<code>ProjName</code>, <code>ProjDirPath</code>); the workspace's user-defined variables;
 * <code>WorkspaceDirPath</code> and <code>workspace_loc</code> (<code>${workspace_loc:/P/x}</code> too);
 * the host environment; last, as a plain host addition, the project's (else the workspace's) path
 * variables, resolved to file system paths.
 */
public class MacroContextInfo implements IVariableLookup {

    private final IConfiguration cfg;
    private final IProject project;

    public MacroContextInfo(IConfiguration cfg, IProject project) {
        this.cfg = cfg;
        this.project = project != null ? project
                : cfg != null && cfg.getOwner() != null ? cfg.getOwner().getProject() : null;
    }

    public IConfiguration getConfiguration() {
        return cfg;
    }

    public IProject getProject() {
        return project;
    }

    private static BuildMacro text(String name, String value) {
        return value == null ? null : new BuildMacro(name, ICdtVariable.VALUE_TEXT, value);
    }

    private static BuildMacro dir(String name, IPath value) {
        return value == null ? null : new BuildMacro(name, ICdtVariable.VALUE_PATH_DIR, value.toOSString());
    }

    private Map<String, ICdtVariable> builtIns() {
        Map<String, ICdtVariable> m = new LinkedHashMap<String, ICdtVariable>();
        if (cfg != null) {
            m.put("ConfigName", text("ConfigName", cfg.getName())); //$NON-NLS-1$ //$NON-NLS-2$
            m.put("ConfigDescription", text("ConfigDescription", cfg.getDescription())); //$NON-NLS-1$ //$NON-NLS-2$
            String base = cfg.getArtifactName();
            String ext = cfg.getArtifactExtension();
            m.put("BuildArtifactFileBaseName", text("BuildArtifactFileBaseName", base)); //$NON-NLS-1$ //$NON-NLS-2$
            m.put("BuildArtifactFileExt", text("BuildArtifactFileExt", ext)); //$NON-NLS-1$ //$NON-NLS-2$
            m.put("BuildArtifactFilePrefix", text("BuildArtifactFilePrefix", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            m.put("BuildArtifactFileName", //$NON-NLS-1$
                    text("BuildArtifactFileName", ext == null || ext.length() == 0 ? base : base + "." + ext)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (project != null) {
            m.put("ProjName", text("ProjName", project.getName())); //$NON-NLS-1$ //$NON-NLS-2$
            m.put("ProjDirPath", dir("ProjDirPath", project.getLocation())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return m;
    }

    private static IWorkspaceRoot root() {
        try {
            return ResourcesPlugin.getWorkspace().getRoot();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    @Override
    public ICdtVariable getVariable(String name) {
        if (cfg instanceof Configuration) {
            Object des = ((Configuration) cfg).getConfigurationDescription();
            if (des instanceof CConfigurationDescription) {
                ICdtVariable v = ((CConfigurationDescription) des).getMacros().getMacro(name);
                if (v != null)
                    return v;
            }
        }
        ICdtVariable v = builtIns().get(name);
        if (v != null)
            return v;
        v = UserDefinedVariableSupplier.getInstance().getWorkspaceVariables().getMacro(name);
        if (v != null)
            return v;
        IWorkspaceRoot root = root();
        if (root != null) {
            if ("WorkspaceDirPath".equals(name)) //$NON-NLS-1$
                return dir(name, root.getLocation());
            if ("workspace_loc".equals(name)) //$NON-NLS-1$
                return dir(name, root.getLocation());
            if (name.startsWith("workspace_loc:")) { //$NON-NLS-1$
                String path = name.substring("workspace_loc:".length()); //$NON-NLS-1$
                org.eclipse.core.resources.IResource r = root.findMember(path);
                IPath loc = r != null ? r.getLocation() : root.getLocation().append(path);
                return dir(name, loc);
            }
        }
        String env = EnvironmentReader.getEnvVar(name);
        if (env != null)
            return text(name, env);
        IPathVariableManager pvm = project != null ? project.getPathVariableManager()
                : root != null ? root.getWorkspace().getPathVariableManager() : null;
        if (pvm != null) {
            try {
                if (pvm.isDefined(name)) {
                    URI uri = pvm.resolveURI(pvm.getURIValue(name));
                    if (uri != null && uri.getPath() != null)
                        return new BuildMacro(name, ICdtVariable.VALUE_PATH_ANY,
                                uri.getScheme() == null ? uri.getPath() : new File(uri).getPath());
                }
            } catch (RuntimeException e) {
                // not a path
            }
        }
        return null;
    }

    /** @return the user-defined and built-in macros of the context */
    public List<ICdtVariable> getVariables() {
        Map<String, ICdtVariable> m = new LinkedHashMap<String, ICdtVariable>();
        for (ICdtVariable v : UserDefinedVariableSupplier.getInstance().getWorkspaceVariables().getMacros())
            m.put(v.getName(), v);
        for (ICdtVariable v : builtIns().values())
            if (v != null)
                m.put(v.getName(), v);
        if (cfg instanceof Configuration && ((Configuration) cfg).getConfigurationDescription() instanceof CConfigurationDescription)
            for (ICdtVariable v : ((CConfigurationDescription) ((Configuration) cfg).getConfigurationDescription())
                    .getMacros().getMacros())
                m.put(v.getName(), v);
        return new ArrayList<ICdtVariable>(m.values());
    }
}
