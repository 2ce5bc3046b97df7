// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.internal.macros;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.IVariableContextInfo;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Resolves build macros (see MacroContextInfo for what is visible in a context).
 */
public class BuildMacroProvider implements IBuildMacroProvider, IMacroContextInfoProvider {

    private static final BuildMacroProvider INSTANCE = new BuildMacroProvider();

    public static BuildMacroProvider getDefault() {
        return INSTANCE;
    }

    /** @return the context of any model object (see IBuildMacroProvider) */
    public static MacroContextInfo contextOf(Object data) {
        IConfiguration cfg = null;
        IProject project = null;
        if (data instanceof IOption && ((IOption) data).getOptionHolder() != null)
            data = ((IOption) data).getOptionHolder();
        if (data instanceof IBuilder)
            data = ((IBuilder) data).getParent();
        if (data instanceof Tool)
            cfg = ((Tool) data).getConfiguration();
        else if (data instanceof IToolChain)
            cfg = ((IToolChain) data).getParent();
        else if (data instanceof IConfiguration)
            cfg = (IConfiguration) data;
        else if (data instanceof ICConfigurationDescription)
            cfg = ManagedBuildManager.getConfigurationForDescription((ICConfigurationDescription) data);
        else if (data instanceof IResourceInfo)
            cfg = ((IResourceInfo) data).getParent();
        else if (data instanceof IManagedProject && ((IManagedProject) data).getOwner() != null)
            project = ((IManagedProject) data).getOwner().getProject();
        else if (data instanceof IResource)
            project = ((IResource) data).getProject();
        if (cfg != null && cfg.isExtensionElement())
            cfg = null;
        return new MacroContextInfo(cfg, project);
    }

    @Override
    public IVariableContextInfo getMacroContextInfo(int contextType, Object contextData) {
        return contextOf(contextData);
    }

    /** @return a substitutor for the configuration's context that leaves unknown references as they are */
    public SupplierBasedCdtVariableSubstitutor createSubstitutor(IConfiguration cfg) {
        return new SupplierBasedCdtVariableSubstitutor(contextOf(cfg), null, " ") { //$NON-NLS-1$
            @Override
            public String resolveToString(String macroName) throws CdtVariableException {
                if (findVariable(macroName) == null)
                    return CdtVariableResolver.createVariableReference(macroName);
                return super.resolveToString(macroName);
            }

            @Override
            public String[] resolveToStringList(String macroName) throws CdtVariableException {
                if (findVariable(macroName) == null)
                    return new String[] { CdtVariableResolver.createVariableReference(macroName) };
                return super.resolveToStringList(macroName);
            }
        };
    }

    private static IBuildMacro toMacro(ICdtVariable v) {
        if (v == null || v instanceof IBuildMacro)
            return (IBuildMacro) v;
        try {
            return new BuildMacro(v);
        } catch (CdtVariableException e) {
            return null;
        }
    }

    @Override
    public IBuildMacro getMacro(String macroName, int contextType, Object contextData, boolean includeParentContexts) {
        return toMacro(contextOf(contextData).getVariable(macroName));
    }

    @Override
    public IBuildMacro[] getMacros(int contextType, Object contextData, boolean includeParentContexts) {
        List<IBuildMacro> l = new ArrayList<IBuildMacro>();
        for (ICdtVariable v : contextOf(contextData).getVariables()) {
            IBuildMacro m = toMacro(v);
            if (m != null)
                l.add(m);
        }
        return l.toArray(new IBuildMacro[l.size()]);
    }

    @Override
    public String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
            Object contextData) throws BuildMacroException {
        try {
            return CdtVariableResolver.resolveToString(value,
                    new SupplierBasedCdtVariableSubstitutor(contextOf(contextData), nonexistentMacrosValue, listDelimiter));
        } catch (BuildMacroException e) {
            throw e;
        } catch (CdtVariableException e) {
            throw new BuildMacroException(e);
        }
    }

    @Override
    public String[] resolveStringListValues(String[] value, String nonexistentMacrosValue, String listDelimiter,
            int contextType, Object contextData) throws BuildMacroException {
        List<String> result = new ArrayList<String>();
        SupplierBasedCdtVariableSubstitutor sub = new SupplierBasedCdtVariableSubstitutor(contextOf(contextData),
                nonexistentMacrosValue, listDelimiter);
        try {
            for (String v : value)
                for (String r : CdtVariableResolver.resolveToStringList(v, sub))
                    result.add(r);
        } catch (CdtVariableException e) {
            throw new BuildMacroException(e);
        }
        return result.toArray(new String[result.size()]);
    }
}
