package com.ti.ccstudio.project.core.internal;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;

/**
 * Debug tracing, off unless the bundle's debug option is "true".
 */
public class ProjectCoreTracing {

    /** Option <code>com.ti.ccstudio.project.core/debug/scannerInfoCalls</code>. */
    public static final boolean TRACE__SCANNER_INFO_CALLS = "true".equalsIgnoreCase( //$NON-NLS-1$
            Platform.getDebugOption(ProjectCorePlugin.PLUGIN_ID + "/debug/scannerInfoCalls")); //$NON-NLS-1$

    private ProjectCoreTracing() {
    }

    /** Prints a {@link MessageFormat} trace line to standard output. */
    public static void trace(String pattern, Object... args) {
        System.out.println("[" + ProjectCorePlugin.PLUGIN_ID + "] " + MessageFormat.format(pattern, args)); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
