package com.ti.common.project.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the common project core.
 */
public class CommonProjectCoreMessages extends NLS {
    private static final String BUNDLE_NAME = "com.ti.common.project.core.internal.CommonProjectCoreMessages"; //$NON-NLS-1$

    /** Prefix of the first echoed chunk of tool flags. */
    public static String commandLineGenerator_flags;

    /** Prefix of every further echoed chunk of tool flags. */
    public static String commandLineGenerator_flagsContinued;

    /** Error of a configuration initializer; {0} configuration, {1} project, {2} detail. */
    public static String configurationInitializer_error;

    /** Error of a configuration initializer for a tool; {0} configuration, {1} project, {2} tool, {3} detail. */
    public static String configurationInitializer_toolError;

    /** Job name of the project state monitor. */
    public static String projectStateMonitor_jobName;

    /** Error of a project state listener; {0} event, {1} project. */
    public static String projectStateMonitor_listenerError;

    /** Message returned by an import interceptor; {0} project, {1} message. */
    public static String projectStateMonitor_importIntercepted;

    /** A tool found during discovery is not supported; {0} location, {1} version. */
    public static String toolDiscoveryManager_unsupportedTool;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, CommonProjectCoreMessages.class);
    }

    private CommonProjectCoreMessages() {
    }
}
