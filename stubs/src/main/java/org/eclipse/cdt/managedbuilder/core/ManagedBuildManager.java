// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.ManagedBuildManager (plain host).
package org.eclipse.cdt.managedbuilder.core;

import java.util.concurrent.ThreadLocalRandom;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ExtensionModel;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** The managed build model: build definitions, projects' managed build information (on their applied description), option values, saving. */
public class ManagedBuildManager {

    public static final String PLUGIN_ID = "org.eclipse.cdt.managedbuilder.core";

    public static IProjectType getExtensionProjectType(String id) {
        return ExtensionModel.get().getProjectType(id);
    }

    public static IToolChain getExtensionToolChain(String id) {
        return ExtensionModel.get().getToolChain(id);
    }

    public static ITool getExtensionTool(String id) {
        return ExtensionModel.get().getTool(id);
    }

    /** @return <code>superId.suffix</code>, a random positive number for a <code>null</code> suffix */
    public static String calculateChildId(String superId, String suffix) {
        return superId + "." + (suffix != null ? suffix : ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE));
    }

    /** @return the managed build information of the resource's project (its description loaded if needed), or <code>null</code> */
    public static IManagedBuildInfo getBuildInfo(IResource resource) {
        CProjectDescription des = resource == null ? null : CProjectDescriptionManager.getInstance().getApplied(resource.getProject());
        return des == null ? null : des.getManagedProject();
    }

    /** Applies the project's description again, writing <code>.cproject</code> (APPLIED event). */
    public static boolean saveBuildInfo(IProject project, boolean force) {
        try {
            updateCoreSettings(project, null, false);
            return true;
        } catch (CoreException e) {
            log(e);
            return false;
        }
    }

    /** Applies the project's description again; <code>.cproject</code> is not written when <code>avoidSerialization</code>. */
    public static void updateCoreSettings(IProject project, IConfiguration[] cfgs, boolean avoidSerialization)
            throws CoreException {
        CProjectDescription des = CProjectDescriptionManager.getInstance().getApplied(project);
        if (des != null)
            CProjectDescriptionManager.getInstance().setProjectDescription(project, des, avoidSerialization ? 2 : 0, null);
    }

    public static IConfiguration getConfigurationForDescription(ICConfigurationDescription cfgDes) {
        return cfgDes instanceof CConfigurationDescription ? ((CConfigurationDescription) cfgDes).getConfiguration() : null;
    }

    public static ICConfigurationDescription getDescriptionForConfiguration(IConfiguration cfg) {
        return cfg instanceof Configuration ? ((Configuration) cfg).getConfigurationDescription() : null;
    }

    /** Sets a value of an option of a holder of the configuration: an option the holder does not hold gets an own child in it. @return the option set */
    public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, boolean value)
            throws BuildException {
        return ((Configuration) config).setOption(holder, option, value);
    }

    public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String value)
            throws BuildException {
        return ((Configuration) config).setOption(holder, option, value);
    }

    public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String[] value)
            throws BuildException {
        return ((Configuration) config).setOption(holder, option, value);
    }

    public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, boolean value)
            throws BuildException {
        return setOption(resConfig.getParent(), holder, option, value);
    }

    public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, String value)
            throws BuildException {
        return setOption(resConfig.getParent(), holder, option, value);
    }

    public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, String[] value)
            throws BuildException {
        return setOption(resConfig.getParent(), holder, option, value);
    }

    public static IBuildMacroProvider getBuildMacroProvider() {
        return BuildMacroProvider.getDefault();
    }

    public static void log(Throwable t) {
        CCorePlugin.log(t);
    }
}
