package com.ti.ccstudio.project.core.internal;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;

/**
 * Debug tracing of the plug-in. Each flag is read once from the bundle's debug options and is off
 * unless its option is "true".
 */
public class ProjectCoreTracing {

    /**
     * Traces the scanner info calls; option <code>com.ti.ccstudio.project.core/debug/scannerInfoCalls</code>.
     */
    public static final boolean TRACE__SCANNER_INFO_CALLS = isOptionOn(
            ProjectCorePlugin.PLUGIN_ID + "/debug/scannerInfoCalls"); //$NON-NLS-1$

    private ProjectCoreTracing() {
    }

    /**
     * Prints a trace line to standard output.
     *
     * @param pattern the {@link MessageFormat} pattern.
     * @param args the pattern arguments.
     */
    public static void trace(String pattern, Object... args) {
        System.out.println("[" + ProjectCorePlugin.PLUGIN_ID + "] " + MessageFormat.format(pattern, args)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static boolean isOptionOn(String option) {
        try {
            return "true".equalsIgnoreCase(Platform.getDebugOption(option)); //$NON-NLS-1$
        } catch (RuntimeException x) {
            return false;
        }
    }
}
