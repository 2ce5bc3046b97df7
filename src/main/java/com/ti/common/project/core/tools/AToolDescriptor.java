package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

/** A tool found on disk: its version, its location and the build definition it is used with. */
public abstract class AToolDescriptor {

    /** @return The version of the tool. */
    public abstract Version getVersion();

    /** @return The install directory of the tool. */
    public abstract IPath getLocation();

    /** @return The build definition the tool is used with. */
    public abstract AToolDefinition getDefinition();
}
