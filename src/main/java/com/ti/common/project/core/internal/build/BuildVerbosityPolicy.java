package com.ti.common.project.core.internal.build;

import com.ti.common.core.ICommonTypes;

import java.util.List;

/**
 * How much a build tells about what it does. The policy is read from the preferences of the
 * plug-in (instance, configuration or default scope of <code>com.ti.ccstudio.project.core</code>):
 * <ul>
 * <li><code>build.verbosity.echoToolCommand</code> (boolean, default <code>true</code>): tool
 * commands and their flags are echoed to the build console;</li>
 * <li><code>build.verbosity.compilerFlags.&lt;TI|GNU&gt;</code> (flags separated by white space,
 * default none): flags appended to each compiler invocation of that tool chain.</li>
 * </ul>
 */
public final class BuildVerbosityPolicy {

    /** Preference key of the echo switch. */
    public static final String PREF__ECHO_TOOL_COMMAND = "build.verbosity.echoToolCommand"; //$NON-NLS-1$

    /** Preference key prefix of the compiler flags; the tool chain name is appended. */
    public static final String PREF__COMPILER_FLAGS = "build.verbosity.compilerFlags."; //$NON-NLS-1$

    /** The only instance. */
    public static final BuildVerbosityPolicy INSTANCE = new BuildVerbosityPolicy();

    private BuildVerbosityPolicy() {
    }

    /** @return <code>true</code> if tool commands are echoed to the build console. */
    public boolean echoToolCommand() {
        return BuildPolicyPreferences.getBoolean(PREF__ECHO_TOOL_COMMAND, true);
    }

    /** @return The flags to append to each compiler invocation, or <code>null</code> if none. */
    public List<String> appendCompilerFlags(ICommonTypes.ToolChain toolChain) {
        if (toolChain == null) {
            return null;
        }
        return BuildPolicyPreferences.getFlags(PREF__COMPILER_FLAGS + toolChain.name());
    }
}
