package com.ti.common.project.core.internal.build;

import com.ti.common.core.ICommonTypes;

import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * Limits on the tools a build runs, from this plug-in's preferences: <code>build.security.perFileCpuSeconds</code>
 * (default 0, no limit; by <code>ulimit -t</code>, not on Windows) and
 * <code>build.security.compilerFlags.&lt;TI|GNU&gt;</code> (flags appended to each compiler call).
 */
public final class BuildSecurityPolicy {

    /** The only instance. */
    public static final BuildSecurityPolicy INSTANCE = new BuildSecurityPolicy();

    private BuildSecurityPolicy() {
    }

    /** @return The command prefix limiting a per-file tool call, or <code>null</code> if none. */
    public String limitPerFileResources() {
        int seconds = Platform.getPreferencesService().getInt("com.ti.ccstudio.project.core", //$NON-NLS-1$
                "build.security.perFileCpuSeconds", 0, null); //$NON-NLS-1$
        return seconds <= 0 || Platform.OS_WIN32.equals(Platform.getOS()) ? null : "ulimit -t " + seconds + "; "; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return The flags to append to each compiler call, or <code>null</code> if none. */
    public List<String> appendCompilerFlags(ICommonTypes.ToolChain toolChain) {
        return BuildVerbosityPolicy.getFlags("build.security.compilerFlags.", toolChain); //$NON-NLS-1$
    }
}
