package com.ti.common.project.core.internal.build;

import com.ti.common.core.ICommonTypes;

import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * Limits imposed on the tools a build runs. The policy is read from the preferences of the
 * plug-in (instance, configuration or default scope of <code>com.ti.ccstudio.project.core</code>):
 * <ul>
 * <li><code>build.security.perFileCpuSeconds</code> (integer, default 0 = no limit): CPU time each
 * per-file tool invocation may use; enforced through the shell's <code>ulimit -t</code> (not on
 * Windows);</li>
 * <li><code>build.security.compilerFlags.&lt;TI|GNU&gt;</code> (flags separated by white space,
 * default none): flags appended to each compiler invocation of that tool chain.</li>
 * </ul>
 */
public final class BuildSecurityPolicy {

    /** Preference key of the CPU time limit per tool invocation, in seconds. */
    public static final String PREF__PER_FILE_CPU_SECONDS = "build.security.perFileCpuSeconds"; //$NON-NLS-1$

    /** Preference key prefix of the compiler flags; the tool chain name is appended. */
    public static final String PREF__COMPILER_FLAGS = "build.security.compilerFlags."; //$NON-NLS-1$

    /** The only instance. */
    public static final BuildSecurityPolicy INSTANCE = new BuildSecurityPolicy();

    private BuildSecurityPolicy() {
    }

    /**
     * @return The command prefix (ending with its separator) that limits the resources of a
     *         per-file tool invocation, or <code>null</code> if there is no limit.
     */
    public String limitPerFileResources() {
        int seconds = BuildPolicyPreferences.getInt(PREF__PER_FILE_CPU_SECONDS, 0);
        if (seconds <= 0 || Platform.OS_WIN32.equals(Platform.getOS())) {
            return null;
        }
        return "ulimit -t " + seconds + "; "; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return The flags to append to each compiler invocation, or <code>null</code> if none. */
    public List<String> appendCompilerFlags(ICommonTypes.ToolChain toolChain) {
        if (toolChain == null) {
            return null;
        }
        return BuildPolicyPreferences.getFlags(PREF__COMPILER_FLAGS + toolChain.name());
    }
}
