package com.ti.common.project.core.internal.build;

import com.ti.common.core.ICommonTypes;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * How much a build tells, from this plug-in's preferences: <code>build.verbosity.echoToolCommand</code> (default
 * true) and <code>build.verbosity.compilerFlags.&lt;TI|GNU&gt;</code> (flags appended to each compiler call).
 */
public final class BuildVerbosityPolicy {

    /** The only instance. */
    public static final BuildVerbosityPolicy INSTANCE = new BuildVerbosityPolicy();

    private BuildVerbosityPolicy() {
    }

    /** @return <code>true</code> if tool commands are echoed to the build console. */
    public boolean echoToolCommand() {
        return Platform.getPreferencesService().getBoolean("com.ti.ccstudio.project.core", //$NON-NLS-1$
                "build.verbosity.echoToolCommand", true, null); //$NON-NLS-1$
    }

    /** @return The flags to append to each compiler call, or <code>null</code> if none. */
    public List<String> appendCompilerFlags(ICommonTypes.ToolChain toolChain) {
        return getFlags("build.verbosity.compilerFlags.", toolChain); //$NON-NLS-1$
    }

    /** @return The white-space separated flags of the preference key + tool chain, or <code>null</code> if none. */
    static List<String> getFlags(String key, ICommonTypes.ToolChain toolChain) {
        String value = toolChain == null ? null
                : Platform.getPreferencesService().getString("com.ti.ccstudio.project.core", key + toolChain, null, null); //$NON-NLS-1$
        return value == null || value.isBlank() ? null : Arrays.asList(value.trim().split("\\s+")); //$NON-NLS-1$
    }
}
