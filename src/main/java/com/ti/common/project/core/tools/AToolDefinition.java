package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

/**
 * The build definition of a tool type: the version of the build definitions and the tool
 * versions they support.
 */
public abstract class AToolDefinition {

    /** @return The tool type this definition is for. */
    public abstract AToolType getType();

    /** @return The version of the build definitions. */
    public abstract Version getVersion();

    /** @return <code>true</code> if the build definitions support tools of that version. */
    public abstract boolean supportsToolVersion(Version toolVersion);
}
