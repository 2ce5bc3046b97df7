package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

/** The build definitions of a tool type: their version and the tool versions they support. */
public abstract class AToolDefinition {

    /** @return The tool type. */
    public abstract AToolType getType();

    /** @return The version of the build definitions. */
    public abstract Version getVersion();

    /** @return <code>true</code> if the build definitions support tools of that version. */
    public abstract boolean supportsToolVersion(Version toolVersion);
}
