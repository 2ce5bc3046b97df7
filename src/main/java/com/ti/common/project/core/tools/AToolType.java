package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

/** A type of tool that tool discovery looks for in the directories of the discovery path. */
public abstract class AToolType {

    /**
     * Asks the tool installed in a directory for its version.
     *
     * @return The version of the tool in the directory, or <code>null</code> if the directory holds
     *         no tool of this type.
     */
    public abstract Version getToolVersion(IPath toolDirectory);
}
