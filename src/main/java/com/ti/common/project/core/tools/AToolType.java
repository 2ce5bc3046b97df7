package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

/** A type of tool that tool discovery looks for. */
public abstract class AToolType {

    /** @return The version of the tool of this type in the directory, or <code>null</code> if none. */
    public abstract Version getToolVersion(IPath toolDirectory);
}
