package com.ti.ccstudio.project.core.internal;

import com.ti.ccstudio.project.core.internal.build.ProjectScannerInfoManager;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

/**
 * The plug-in activator. Its start registers what nothing else starts: the project state listener (listener and
 * event interceptor of the project state monitor), the scanner info manager and the codegen tool discovery.
 */
public class ProjectCorePlugin extends Plugin {

    /** The plug-in id. */
    public static final String PLUGIN_ID = "com.ti.ccstudio.project.core"; //$NON-NLS-1$

    private static ProjectCorePlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        ProjectStateListener listener = new ProjectStateListener();
        ProjectStateMonitor.INSTANCE.addListener(listener);
        ProjectStateMonitor.INSTANCE.addInterceptor(listener);
        ProjectScannerInfoManager.INSTANCE.getClass(); // registers itself when created
        try {
            CodegenToolDiscoveryManager.INSTANCE.initialize();
        } catch (RuntimeException x) {
            log(x);
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /** @return the running plug-in, or null. */
    public static ProjectCorePlugin getDefault() {
        return plugin;
    }

    /** @return the instance-scope preferences of the plug-in. */
    public IEclipsePreferences getPreferences() {
        return InstanceScope.INSTANCE.getNode(PLUGIN_ID);
    }

    /** @return a status of this plug-in (a null message takes the exception's). */
    public static IStatus createStatus(int severity, int code, String message, Throwable exception) {
        return new Status(severity, PLUGIN_ID, code,
                message != null ? message : exception != null ? String.valueOf(exception.getMessage()) : "", exception); //$NON-NLS-1$
    }

    /** Logs a status (to standard error when the plug-in is not running). */
    public static void log(IStatus status) {
        if (plugin != null) {
            plugin.getLog().log(status);
        } else {
            System.err.println(status);
        }
    }

    /** Logs an exception as error. */
    public static void log(Throwable exception) {
        log(null, exception);
    }

    /** Logs an error message and/or exception. */
    public static void log(String message, Throwable exception) {
        log(createStatus(IStatus.ERROR, 0, message, exception));
    }
}
