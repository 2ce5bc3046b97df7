package com.ti.ccstudio.devicemodel;

import org.eclipse.core.runtime.IPath;

/**
 * CPU level properties of a device description.
 */
public abstract class ACPUProperties {

    /**
     * A file to copy into a project: relative to the device's include location (or absolute), and
     * whether the copy is excluded from the build.
     */
    public static class FileToCopyDirective {
        /** The file; the empty path names none. */
        public final IPath path;
        /** Whether the copy is excluded from the build. */
        public final boolean excludeFromBuild;

        /** Creates a directive. */
        public FileToCopyDirective(IPath path, boolean excludeFromBuild) {
            this.path = path;
            this.excludeFromBuild = excludeFromBuild;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof FileToCopyDirective && path.equals(((FileToCopyDirective) obj).path)
                    && excludeFromBuild == ((FileToCopyDirective) obj).excludeFromBuild;
        }

        @Override
        public int hashCode() {
            return path.hashCode() + (excludeFromBuild ? 1 : 0);
        }
    }
}
