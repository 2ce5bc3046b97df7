// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.CommonBuilder: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Map;

import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.cdt.internal.core.resources.BuildConsole;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.AbstractBuildRunner;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * The managed builder <code>org.eclipse.cdt.managedbuilder.core.genmakebuilder</code>: hands each
 * build (and clean) of the project's active configuration to the build runner named by the
 * configuration's builder (<code>buildRunner</code>), with a new build console and this builder as
 * marker generator. An incremental or auto build of a configuration marked for rebuild is run as a
 * full build (and the mark cleared after it succeeds); auto builds run only when the builder says
 * <code>autoBuildEnabled="true"</code>. A project without a managed description is not built.
 */
public class CommonBuilder extends ACBuilder {

    public static final String BUILDER_ID = "org.eclipse.cdt.managedbuilder.core.genmakebuilder"; //$NON-NLS-1$

    @Override
    protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
        IConfiguration cfg = activeConfiguration();
        if (cfg == null)
            return null;
        IBuilder builder = cfg.getBuilder();
        if (kind == AUTO_BUILD && (builder == null || !builder.isAutoBuildEnable()))
            return null;
        if ((kind == AUTO_BUILD || kind == INCREMENTAL_BUILD) && cfg.needsRebuild())
            kind = FULL_BUILD;
        if (invoke(kind, cfg, builder, monitor) && kind == FULL_BUILD)
            cfg.setRebuildState(false);
        return null;
    }

    @Override
    protected void clean(IProgressMonitor monitor) throws CoreException {
        IConfiguration cfg = activeConfiguration();
        if (cfg != null)
            invoke(CLEAN_BUILD, cfg, cfg.getBuilder(), monitor);
    }

    private IConfiguration activeConfiguration() {
        CProjectDescription des = CProjectDescriptionManager.getInstance().getApplied(getProject(), true);
        if (des == null || des.getManagedProject() == null || des.getActiveConfiguration() == null)
            return null;
        return ManagedBuildManager.getConfigurationForDescription(des.getActiveConfiguration());
    }

    private boolean invoke(int kind, IConfiguration cfg, IBuilder builder, IProgressMonitor monitor)
            throws CoreException {
        if (monitor == null)
            monitor = new NullProgressMonitor();
        AbstractBuildRunner runner = builder == null ? null : builder.getBuildRunner();
        if (runner == null) {
            String msg = "No build runner for configuration " + cfg.getName() + " of " + getProject().getName(); //$NON-NLS-1$ //$NON-NLS-2$
            addMarker(getProject(), -1, msg, SEVERITY_ERROR_BUILD, null);
            throw new CoreException(new Status(IStatus.ERROR, ManagedBuildManager.PLUGIN_ID, msg));
        }
        BuildConsole console = new BuildConsole();
        console.start(getProject());
        return runner.invokeBuild(kind, getProject(), cfg, builder, console, this, this, monitor);
    }
}
