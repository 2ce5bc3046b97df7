package com.ti.ccstudio.devicemodel;

import com.ti.ccstudio.core.PathManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The CPU level properties of a device description: its ISA family, CPU variant, the location of
 * its support files and the files to copy into a new project.
 */
public abstract class ACPUProperties {

    /**
     * A file to copy into a project: a path relative to the device's include location (or absolute),
     * and whether the copy is excluded from the build.
     */
    public static class FileToCopyDirective {
        /**
         * The file to import. The empty path names no file.
         */
        public final IPath path;

        /**
         * Whether the imported file is excluded from the build.
         */
        public final boolean excludeFromBuild;

        /**
         * Creates a directive.
         *
         * @param path the file to import.
         * @param excludeFromBuild whether the imported file is excluded from the build.
         */
        public FileToCopyDirective(IPath path, boolean excludeFromBuild) {
            this.path = path != null ? path : Path.EMPTY;
            this.excludeFromBuild = excludeFromBuild;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof FileToCopyDirective)) {
                return false;
            }
            FileToCopyDirective other = (FileToCopyDirective) obj;
            return path.equals(other.path) && excludeFromBuild == other.excludeFromBuild;
        }

        @Override
        public int hashCode() {
            return path.hashCode() * 31 + (excludeFromBuild ? 1 : 0);
        }

        @Override
        public String toString() {
            return path + (excludeFromBuild ? " (excluded)" : ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** Key prefix of indexed list entries in a description, e.g. <code>fileToCopy.1</code>. */
    private static final String SEP = "."; //$NON-NLS-1$

    protected final Properties description;
    private final ISAFamily isaFamily;
    private final String variant;
    private final Set<FileToCopyDirective> filesToCopy;

    /**
     * Reads the CPU properties of a description.
     *
     * @param description the device description.
     */
    protected ACPUProperties(Properties description) {
        this.description = description;
        this.isaFamily = ISAFamily.getInstance(description.getProperty("isa")); //$NON-NLS-1$
        this.variant = trimToNull(description.getProperty("variant")); //$NON-NLS-1$

        Set<FileToCopyDirective> files = new LinkedHashSet<FileToCopyDirective>();
        for (String entry : getList("fileToCopy")) { //$NON-NLS-1$
            // "<path>" or "<path>;exclude"
            boolean exclude = false;
            int semicolon = entry.indexOf(';');
            if (semicolon >= 0) {
                exclude = "exclude".equals(entry.substring(semicolon + 1).trim()); //$NON-NLS-1$
                entry = entry.substring(0, semicolon).trim();
            }
            files.add(new FileToCopyDirective(Path.fromPortableString(entry), exclude));
        }
        this.filesToCopy = Collections.unmodifiableSet(files);
    }

    /**
     * Returns the ISA family of the CPU.
     *
     * @return the family, or null if the description names none.
     */
    public ISAFamily getISAFamily() {
        return isaFamily;
    }

    /**
     * Returns the CPU variant named by the description, e.g. "MSP430X".
     *
     * @return the variant, or null.
     */
    protected String getVariant() {
        return variant;
    }

    /**
     * Returns the files to copy into a new project.
     *
     * @return an unmodifiable set, never null.
     */
    protected Set<FileToCopyDirective> getFilesToCopy() {
        return filesToCopy;
    }

    /**
     * Resolves a directory named by the description relative to the product's base directory.
     *
     * @param key the description key.
     * @return the absolute directory, or null if the description has no such key.
     */
    protected IPath getBaseRelativeDirectory(String key) {
        String dir = trimToNull(description.getProperty(key));
        if (dir == null) {
            return null;
        }
        IPath path = Path.fromPortableString(dir);
        return path.isAbsolute() ? path : PathManager.INSTANCE.getCCSBaseDir().append(path);
    }

    /**
     * Returns the values of an indexed list: <code>key.1</code>, <code>key.2</code>, ... up to the
     * first missing index.
     *
     * @param key the list key.
     * @return the values in index order; empty if there are none.
     */
    protected List<String> getList(String key) {
        List<String> values = new ArrayList<String>();
        for (int i = 1; ; i++) {
            String value = description.getProperty(key + SEP + i);
            if (value == null) {
                break;
            }
            values.add(value.trim());
        }
        return values;
    }

    /**
     * Returns whether the description holds a list with the given key (possibly empty, written as
     * <code>key=</code>).
     */
    protected boolean hasList(String key) {
        return description.containsKey(key) || description.containsKey(key + SEP + 1);
    }

    protected static String trimToNull(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        return s.isEmpty() ? null : s;
    }
}
