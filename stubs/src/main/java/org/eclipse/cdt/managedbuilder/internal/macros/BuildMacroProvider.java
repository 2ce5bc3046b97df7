// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider (plain host).
package org.eclipse.cdt.managedbuilder.internal.macros;

import java.io.File;
import java.net.URI;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariable;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.cdtvariables.IVariableLookup;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Build macros of a context, first match wins: the configuration's user-defined variables;
 * <code>ConfigName</code>, <code>BuildArtifactFileName</code>, <code>BuildArtifactFileBaseName</code>,
 * <code>BuildArtifactFileExt</code>; <code>ProjName</code>, <code>ProjDirPath</code>; the workspace's
 * user-defined variables; <code>WorkspaceDirPath</code>, <code>workspace_loc[:/path]</code>; the host
 * environment; last (a plain host addition) the project's, else the workspace's, path variables as
 * file system paths.
 */
public class BuildMacroProvider implements IBuildMacroProvider, IMacroContextInfoProvider {

    private static final BuildMacroProvider INSTANCE = new BuildMacroProvider();

    public static BuildMacroProvider getDefault() {
        return INSTANCE;
    }

    /** @return the context of a configuration (or of a model object of one), a resource's project, or the workspace */
    public static IVariableLookup contextOf(Object data) {
        if (data instanceof IOption)
            data = ((IOption) data).getOptionHolder();
        if (data instanceof IBuilder)
            data = ((IBuilder) data).getParent();
        if (data instanceof Tool)
            data = ((Tool) data).getConfiguration();
        if (data instanceof IToolChain)
            data = ((IToolChain) data).getParent();
        if (data instanceof IResourceInfo)
            data = ((IResourceInfo) data).getParent();
        if (data instanceof ICConfigurationDescription)
            data = ManagedBuildManager.getConfigurationForDescription((ICConfigurationDescription) data);
        IConfiguration cfg = data instanceof IConfiguration && ((IConfiguration) data).getOwner() != null
                ? (IConfiguration) data : null;
        IProject project = cfg != null ? cfg.getOwner().getProject()
                : data instanceof IResource ? ((IResource) data).getProject() : null;
        return name -> find(cfg, project, name);
    }

    private static ICdtVariable text(String name, Object value) {
        return value == null ? null
                : new CdtVariable(name, ICdtVariable.VALUE_TEXT, value instanceof IPath ? ((IPath) value).toOSString() : value.toString());
    }

    private static ICdtVariable find(IConfiguration cfg, IProject project, String name) {
        if (cfg != null) {
            for (ICdtVariable v : CCorePlugin.getUserVarSupplier().getMacros(((Configuration) cfg).getConfigurationDescription()))
                if (v.getName().equals(name))
                    return v;
            String ext = cfg.getArtifactExtension();
            switch (name) {
            case "ConfigName":
                return text(name, cfg.getName());
            case "BuildArtifactFileBaseName":
                return text(name, cfg.getArtifactName());
            case "BuildArtifactFileExt":
                return text(name, ext);
            case "BuildArtifactFileName":
                return text(name, cfg.getArtifactName() + (ext.isEmpty() ? "" : "." + ext));
            default:
            }
        }
        if (project != null && name.equals("ProjName"))
            return text(name, project.getName());
        if (project != null && name.equals("ProjDirPath"))
            return text(name, project.getLocation());
        for (ICdtVariable v : CCorePlugin.getUserVarSupplier().getMacros(null))
            if (v.getName().equals(name))
                return v;
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        if (name.equals("WorkspaceDirPath") || name.equals("workspace_loc"))
            return text(name, root.getLocation());
        if (name.startsWith("workspace_loc:")) {
            IResource r = root.findMember(name.substring(14));
            return text(name, r != null ? r.getLocation() : root.getLocation().append(name.substring(14)));
        }
        if (EnvironmentReader.getEnvVar(name) != null)
            return text(name, EnvironmentReader.getEnvVar(name));
        IPathVariableManager pvm = project != null ? project.getPathVariableManager() : root.getWorkspace().getPathVariableManager();
        URI uri = pvm.isDefined(name) ? pvm.resolveURI(pvm.getURIValue(name)) : null;
        if (uri != null && uri.getPath() != null)
            return text(name, uri.getScheme() == null ? uri.getPath() : new File(uri).getPath());
        return null;
    }

    /** @return a substitutor for the configuration's context that leaves unknown references as they are */
    public SupplierBasedCdtVariableSubstitutor createSubstitutor(IConfiguration cfg) {
        return new SupplierBasedCdtVariableSubstitutor(contextOf(cfg), null, " ") {
            @Override
            public String resolveToString(String macroName) throws CdtVariableException {
                return findVariable(macroName) == null ? CdtVariableResolver.createVariableReference(macroName)
                        : super.resolveToString(macroName);
            }
        };
    }

    /**
     * Unlike CDT, which chooses the context from contextType and contextData together, this stub
     * ignores contextType and takes the context from contextData alone through contextOf. The
     * listDelimiter is passed on, but this substitutor never uses it, so a list-valued macro is
     * not joined with it as it would be in CDT.
     */
    @Override
    public String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
            Object contextData) throws BuildMacroException {
        try {
            return CdtVariableResolver.resolveToString(value,
                    new SupplierBasedCdtVariableSubstitutor(contextOf(contextData), nonexistentMacrosValue, listDelimiter));
        } catch (CdtVariableException e) {
            throw new BuildMacroException(e.getMessage());
        }
    }
}
