package com.ti.ccstudio.project.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the project core plug-in, from <code>ProjectCoreMessages.properties</code>.
 */
public class ProjectCoreMessages extends NLS {
    private static final String BUNDLE_NAME = "com.ti.ccstudio.project.core.internal.ProjectCoreMessages"; //$NON-NLS-1$

    /** {0} project name. */
    public static String projectBuilder_msg_badProject;
    /** {0} configuration name, {1} project name. */
    public static String projectBuilder_msg_noBuildConfig;
    /** {0} stored device id. */
    public static String configurationInitializer_msg_deviceNotRecognized;
    /** {0} ISA family name, {1} codegen tool version. */
    public static String configurationInitializer_msg_toolNotInstalled;
    /** Job and task name. */
    public static String projectScannerInfoManager_task_refreshing;
    /** {0} project name. */
    public static String projectScannerInfoManager_task_invokingBuilder;
    /** {0} compiler error output. */
    public static String projectScannerInfoManager_error_loadingSymbols;
    /** {0} configuration name, {1} project name. */
    public static String macroExporter_scope_configuration;
    /** {0} project name. */
    public static String macroExporter_scope_project;
    /** Workspace scope label. */
    public static String macroExporter_scope_workspace;
    /** Job name. */
    public static String legacyToolchainConverter_jobName;
    /** {0} configuration name, {1} project name, {2} log file name. */
    public static String legacyToolchainConverter_error;

    static {
        NLS.initializeMessages(BUNDLE_NAME, ProjectCoreMessages.class);
    }

    private ProjectCoreMessages() {
    }
}
