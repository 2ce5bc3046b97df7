/*
 * Binds each public static String field to the entry with the same key in the ProjectCoreMessages
 * properties bundle, so callers read localized message text straight from these fields.
 */
package com.ti.ccstudio.project.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the plug-in (ProjectCoreMessages.properties).
 */
public class ProjectCoreMessages extends NLS {
    public static String projectBuilder_msg_badProject;
    public static String projectBuilder_msg_noBuildConfig;
    public static String configurationInitializer_msg_deviceNotRecognized;
    public static String configurationInitializer_msg_toolNotInstalled;
    public static String projectScannerInfoManager_task_refreshing;
    public static String projectScannerInfoManager_task_invokingBuilder;
    public static String projectScannerInfoManager_error_loadingSymbols;
    public static String macroExporter_scope_configuration;
    public static String macroExporter_scope_project;
    public static String macroExporter_scope_workspace;
    public static String legacyToolchainConverter_jobName;
    public static String legacyToolchainConverter_error;

    static {
        // Runs when the class is first loaded, so every field is filled before any caller reads
        // it.
        NLS.initializeMessages("com.ti.ccstudio.project.core.internal.ProjectCoreMessages", ProjectCoreMessages.class); //$NON-NLS-1$
    }

    /**
     * Private so the class serves only as a holder of static fields.
     */
    private ProjectCoreMessages() {
    }
}
