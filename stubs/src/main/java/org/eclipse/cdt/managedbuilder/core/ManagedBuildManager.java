// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.ManagedBuildManager: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

import java.util.Random;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ExtensionModel;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * The managed build model: build definitions (read from
 * <code>org.eclipse.cdt.managedbuilder.core.buildDefinitions</code>), the managed build information
 * of projects (on their applied description), option values and saving.
 */
public class ManagedBuildManager {

    public static final String PLUGIN_ID = "org.eclipse.cdt.managedbuilder.core"; //$NON-NLS-1$

    private static final Random RANDOM = new Random();

    private ManagedBuildManager() {
    }

    // ------------------------------------------------------------ build definitions

    public static IProjectType getExtensionProjectType(String id) {
        return ExtensionModel.get().getProjectType(id);
    }

    public static IProjectType[] getDefinedProjectTypes() {
        return ExtensionModel.get().getProjectTypes().toArray(new IProjectType[0]);
    }

    public static IConfiguration getExtensionConfiguration(String id) {
        return ExtensionModel.get().getConfiguration(id);
    }

    public static IToolChain getExtensionToolChain(String id) {
        return ExtensionModel.get().getToolChain(id);
    }

    public static IToolChain[] getExtensionToolChains() {
        return ExtensionModel.get().getToolChains().toArray(new IToolChain[0]);
    }

    public static ITool getExtensionTool(String id) {
        return ExtensionModel.get().getTool(id);
    }

    public static ITool[] getExtensionTools() {
        return ExtensionModel.get().getTools().toArray(new ITool[0]);
    }

    public static IBuilder getExtensionBuilder(String id) {
        return ExtensionModel.get().getBuilder(id);
    }

    public static IOption getExtensionOption(String id) {
        return ExtensionModel.get().getOption(id);
    }

    /** @return <code>superId + "." + suffix</code>, a random positive number when the suffix is <code>null</code> */
    public static String calculateChildId(String superId, String suffix) {
        if (suffix == null) {
            synchronized (RANDOM) {
                suffix = Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE));
            }
        }
        return superId + "." + suffix; //$NON-NLS-1$
    }

    // ------------------------------------------------------------ projects

    /** @return the managed build information of the resource's project, or <code>null</code> when it is not managed */
    public static IManagedBuildInfo getBuildInfo(IResource resource) {
        if (resource == null)
            return null;
        CProjectDescription des = CProjectDescriptionManager.getInstance().getApplied(resource.getProject(), true);
        if (des == null || des.getManagedProject() == null)
            return null;
        return new ManagedBuildInfo(des);
    }

    public static boolean manages(IResource resource) {
        return getBuildInfo(resource) != null;
    }

    public static boolean canGetBuildInfo(IResource resource) {
        return manages(resource);
    }

    /** Applies the project's description again and writes <code>.cproject</code>. */
    public static boolean saveBuildInfo(IProject project, boolean force) {
        CProjectDescription des = CProjectDescriptionManager.getInstance().getApplied(project, true);
        if (des == null)
            return false;
        try {
            CProjectDescriptionManager.getInstance().setProjectDescription(project, des);
            return true;
        } catch (CoreException e) {
            log(e);
            return false;
        }
    }

    public static IConfiguration getConfigurationForDescription(ICConfigurationDescription cfgDes) {
        return cfgDes instanceof CConfigurationDescription ? ((CConfigurationDescription) cfgDes).getConfiguration()
                : null;
    }

    public static ICConfigurationDescription getDescriptionForConfiguration(IConfiguration cfg) {
        return cfg instanceof Configuration ? ((Configuration) cfg).getConfigurationDescription() : null;
    }

    public static void updateCoreSettings(IProject project) throws CoreException {
        updateCoreSettings(project, null, false);
    }

    public static void updateCoreSettings(IProject project, IConfiguration[] cfgs) throws CoreException {
        updateCoreSettings(project, cfgs, false);
    }

    public static void updateCoreSettings(IConfiguration cfg) throws CoreException {
        if (cfg.getOwner() != null)
            updateCoreSettings(cfg.getOwner().getProject(), new IConfiguration[] { cfg }, false);
    }

    /**
     * Applies the project's description again (from its managed build state), without writing
     * <code>.cproject</code> when <code>avoidSerialization</code>.
     */
    public static void updateCoreSettings(IProject project, IConfiguration[] cfgs, boolean avoidSerialization)
            throws CoreException {
        CProjectDescription des = CProjectDescriptionManager.getInstance().getApplied(project, true);
        if (des == null)
            return;
        CProjectDescriptionManager.getInstance().setProjectDescription(project, des,
                avoidSerialization ? ICProjectDescriptionManager.SET_NO_SERIALIZE : 0, null);
    }

    // ------------------------------------------------------------ options

    public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, boolean value)
            throws BuildException {
        return config.setOption(holder, option, value);
    }

    public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String value)
            throws BuildException {
        return config.setOption(holder, option, value);
    }

    public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String[] value)
            throws BuildException {
        return config.setOption(holder, option, value);
    }

    public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, boolean value)
            throws BuildException {
        return resConfig.getParent().setOption(holder, option, value);
    }

    public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, String value)
            throws BuildException {
        return resConfig.getParent().setOption(holder, option, value);
    }

    public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, String[] value)
            throws BuildException {
        return resConfig.getParent().setOption(holder, option, value);
    }

    // ------------------------------------------------------------ macros and locations

    public static IBuildMacroProvider getBuildMacroProvider() {
        return BuildMacroProvider.getDefault();
    }

    /**
     * @return the build directory: the builder's build path with macros resolved (unknown ones
     *         empty; relative paths against the project), <code>&lt;project&gt;/&lt;configuration
     *         name&gt;</code> when there is none or it resolves to nothing
     */
    public static IPath getBuildLocation(IConfiguration cfg, IBuilder builder) {
        IProject project = cfg.getOwner() == null ? null : cfg.getOwner().getProject();
        String path = builder == null ? null : builder.getBuildPath();
        if (path == null || path.trim().length() == 0)
            return project == null || project.getLocation() == null ? null : project.getLocation().append(cfg.getName());
        try {
            path = BuildMacroProvider.getDefault().resolveValue(path, "", " ", IBuildMacroProvider.CONTEXT_CONFIGURATION, cfg); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (BuildMacroException e) {
            log(e);
        }
        if (path.trim().length() == 0)
            return project == null || project.getLocation() == null ? null : project.getLocation().append(cfg.getName());
        IPath p = new Path(path);
        if (!p.isAbsolute() && project != null && project.getLocation() != null)
            p = project.getLocation().append(p);
        return p;
    }

    // ------------------------------------------------------------ logging

    public static void log(Throwable t) {
        CCorePlugin.log(t);
    }

    public static void log(String message) {
        CCorePlugin.log(new Status(IStatus.WARNING, PLUGIN_ID, message));
    }
}
