/*
 * Holds the localized message strings of the common project core. The static initializer has NLS
 * fill each public static field from the resource bundle named after this class, matching each key
 * to a field name.
 */
package com.ti.common.project.core.internal;

import org.eclipse.osgi.util.NLS;

/** Messages of the common project core. */
public class CommonProjectCoreMessages extends NLS {

    public static String commandLineGenerator_flags;
    public static String commandLineGenerator_flagsContinued;
    public static String configurationInitializer_error;
    public static String configurationInitializer_toolError;
    public static String projectStateMonitor_jobName;
    public static String projectStateMonitor_listenerError;
    public static String projectStateMonitor_importIntercepted;
    public static String toolDiscoveryManager_unsupportedTool;

    static {
        NLS.initializeMessages(CommonProjectCoreMessages.class.getName(), CommonProjectCoreMessages.class);
    }

    private CommonProjectCoreMessages() {
    }
}
