package com.ti.ccstudio.project.core.internal;

import com.ti.ccstudio.project.core.internal.build.ProjectScannerInfoManager;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

/**
 * The activator of the project core plug-in. Its start registers the parts nothing else starts:
 * the project state listener (as listener and as event interceptor of the project state monitor),
 * the scanner info manager, and the codegen tool discovery.
 */
public class ProjectCorePlugin extends Plugin {

    /**
     * The plug-in id.
     */
    public static final String PLUGIN_ID = "com.ti.ccstudio.project.core"; //$NON-NLS-1$

    private static ProjectCorePlugin plugin;

    private ProjectStateListener projectStateListener;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;

        projectStateListener = new ProjectStateListener();
        ProjectStateMonitor.INSTANCE.addListener(projectStateListener);
        ProjectStateMonitor.INSTANCE.addInterceptor(projectStateListener);

        // The scanner info manager registers itself with the monitor when it is created.
        ProjectScannerInfoManager.INSTANCE.getClass();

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

    /**
     * Returns the running plug-in.
     *
     * @return the plug-in, or null if it is not started.
     */
    public static ProjectCorePlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the instance-scope preferences of the plug-in.
     *
     * @return the preference node.
     */
    public IEclipsePreferences getPreferences() {
        return InstanceScope.INSTANCE.getNode(PLUGIN_ID);
    }

    /**
     * Creates a status of this plug-in.
     *
     * @param severity the severity, e.g. {@link IStatus#WARNING}.
     * @param code the plug-in specific code.
     * @param message the message.
     * @param exception the exception, or null.
     * @return the status.
     */
    public static IStatus createStatus(int severity, int code, String message, Throwable exception) {
        if (message == null) {
            message = exception != null && exception.getMessage() != null ? exception.getMessage() : ""; //$NON-NLS-1$
        }
        return new Status(severity, PLUGIN_ID, code, message, exception);
    }

    /**
     * Logs a status to the plug-in's log (standard error when the plug-in is not running).
     *
     * @param status the status.
     */
    public static void log(IStatus status) {
        ProjectCorePlugin p = plugin;
        ILog log = p != null ? p.getLog() : null;
        if (log != null) {
            log.log(status);
        } else {
            System.err.println(status);
            if (status.getException() != null) {
                status.getException().printStackTrace();
            }
        }
    }

    /**
     * Logs an exception as error.
     *
     * @param exception the exception.
     */
    public static void log(Throwable exception) {
        log(null, exception);
    }

    /**
     * Logs an error with a message and/or an exception.
     *
     * @param message the message, or null for the exception's message.
     * @param exception the exception, or null.
     */
    public static void log(String message, Throwable exception) {
        log(createStatus(IStatus.ERROR, 0, message, exception));
    }
}
