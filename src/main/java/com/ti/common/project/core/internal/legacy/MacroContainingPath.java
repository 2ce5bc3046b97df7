package com.ti.common.project.core.internal.legacy;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** Paths whose segments may hold build macro references such as <code>${NAME}</code>. */
public final class MacroContainingPath {

    private MacroContainingPath() {
    }

    /**
     * @return The path of the text, each <code>${NAME}</code> segment kept as written; relative unless the text
     *         starts with a root or device.
     */
    public static IPath fromOSString(String text) {
        return Path.fromOSString(text);
    }
}
