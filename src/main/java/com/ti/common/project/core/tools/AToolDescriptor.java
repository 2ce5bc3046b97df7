package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

/** A tool found on disk. */
public abstract class AToolDescriptor {

    /** @return The version of the tool. */
    public abstract Version getVersion();

    /** @return The install directory. */
    public abstract IPath getLocation();

    /** @return The build definition the tool is used with. */
    public abstract AToolDefinition getDefinition();
}
