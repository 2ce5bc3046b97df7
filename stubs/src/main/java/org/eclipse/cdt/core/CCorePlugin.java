// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.CCorePlugin: plain host, only the members the project uses.
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.envvar.IEnvironmentVariableManager;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.CConfigBasedDescriptor;
import org.eclipse.cdt.internal.core.cdtvariables.UserDefinedVariableSupplier;
import org.eclipse.cdt.internal.core.envvar.EnvironmentVariableManager;
import org.eclipse.cdt.internal.core.pdom.PDOMManager;
import org.eclipse.cdt.internal.core.resources.BuildConsole;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The C/C++ core; also the activator of the stand-in bundle, which starts the project description
 * manager (it listens to the workspace for projects that come in or are opened, closed, deleted).
 */
public class CCorePlugin extends Plugin {

    public static final String PLUGIN_ID = "org.eclipse.cdt.core"; //$NON-NLS-1$

    private static CCorePlugin fgCPlugin;

    public CCorePlugin() {
        fgCPlugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        fgCPlugin = this;
        CProjectDescriptionManager.getInstance().startup();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        CProjectDescriptionManager.getInstance().shutdown();
        super.stop(context);
    }

    /** @return the plug-in (an unstarted instance outside a framework) */
    public static synchronized CCorePlugin getDefault() {
        if (fgCPlugin == null)
            fgCPlugin = new CCorePlugin();
        return fgCPlugin;
    }

    /** @return the build environment */
    public IEnvironmentVariableManager getBuildEnvironmentManager() {
        return EnvironmentVariableManager.getDefault();
    }

    /** @return the indexer (it records what it is asked to reindex) */
    public static IIndexManager getIndexManager() {
        return PDOMManager.getDefault();
    }

    /** @return the user-defined build variables of the workspace and of configurations */
    public static IUserVarSupplier getUserVarSupplier() {
        return UserDefinedVariableSupplier.getInstance();
    }

    /** @return the descriptor of a C/C++ project's applied description */
    @Deprecated
    public ICDescriptor getCProjectDescription(IProject project) throws CoreException {
        return getCProjectDescription(project, true);
    }

    /**
     * @return the descriptor of a C/C++ project's applied description; <code>null</code> (or, when
     *         <code>create</code>, an exception) for a project without one
     */
    @Deprecated
    public ICDescriptor getCProjectDescription(IProject project, boolean create) throws CoreException {
        ICProjectDescription des = CProjectDescriptionManager.getInstance().getProjectDescription(project, false);
        if (des == null) {
            if (!create)
                return null;
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Not a C/C++ project: " + project.getName())); //$NON-NLS-1$
        }
        return new CConfigBasedDescriptor(project);
    }

    /** @return a new build console */
    public IConsole getConsole() {
        return new BuildConsole();
    }

    public static void log(Throwable e) {
        if (e instanceof CoreException)
            log(((CoreException) e).getStatus());
        else
            log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e));
    }

    public static void log(IStatus status) {
        CCorePlugin p = fgCPlugin;
        try {
            if (p != null && p.getBundle() != null) {
                p.getLog().log(status);
                return;
            }
        } catch (RuntimeException e) {
            // fall through
        }
        System.err.println(status);
        if (status.getException() != null)
            status.getException().printStackTrace();
    }
}
