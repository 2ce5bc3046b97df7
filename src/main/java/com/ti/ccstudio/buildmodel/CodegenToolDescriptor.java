package com.ti.ccstudio.buildmodel;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.tools.AToolDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * An installed code generation tool: its version, installation directory and the build definitions
 * serving it. Descriptors are values: equal version, location and definition make equal
 * descriptors.
 */
public class CodegenToolDescriptor extends AToolDescriptor {

    /**
     * Highest version first; equal versions by location.
     */
    private static final Comparator<CodegenToolDescriptor> PREFERRED_FIRST = new Comparator<CodegenToolDescriptor>() {
        @Override
        public int compare(CodegenToolDescriptor a, CodegenToolDescriptor b) {
            if (b.version.isOlderThan(a.version)) {
                return -1;
            }
            if (a.version.isOlderThan(b.version)) {
                return 1;
            }
            return a.location.toString().compareTo(b.location.toString());
        }
    };

    private final Version version;
    private final IPath location;
    private final CodegenToolDefinition definition;

    private CodegenToolDescriptor(Version version, IPath location, CodegenToolDefinition definition) {
        this.version = version;
        this.location = location;
        this.definition = definition;
    }

    /**
     * Creates a descriptor.
     *
     * @param version the tool version.
     * @param location the tool's installation directory.
     * @param definition the build definitions serving the tool.
     * @return the descriptor.
     */
    public static CodegenToolDescriptor createInstance(Version version, IPath location,
            CodegenToolDefinition definition) {
        return new CodegenToolDescriptor(version, location, definition);
    }

    /**
     * Sorts descriptors, preferred first: highest version first, equal versions by location.
     *
     * @param tools the descriptors.
     * @return a new ordered set.
     */
    public static Set<CodegenToolDescriptor> sort(Set<CodegenToolDescriptor> tools) {
        List<CodegenToolDescriptor> list = new ArrayList<CodegenToolDescriptor>(tools);
        Collections.sort(list, PREFERRED_FIRST);
        return new LinkedHashSet<CodegenToolDescriptor>(list);
    }

    @Override
    public Version getVersion() {
        return version;
    }

    /**
     * Returns the installation directory of the tool (the value of CG_TOOL_ROOT).
     *
     * @return the directory.
     */
    @Override
    public IPath getLocation() {
        return location;
    }

    @Override
    public CodegenToolDefinition getDefinition() {
        return definition;
    }

    /**
     * Returns how a run-time support library is named in the linker's library list: a library in
     * the tool's <code>lib</code> directory by its path below it (the linker finds it on the search
     * path), any other library as given.
     *
     * @param rtsLib the library, a name or a path.
     * @return the reference, unquoted.
     */
    public String composeLibraryReference(String rtsLib) {
        if (rtsLib == null) {
            return null;
        }
        IPath lib = Path.fromOSString(rtsLib);
        IPath libDir = location.append("lib"); //$NON-NLS-1$
        if (lib.isAbsolute() && libDir.isPrefixOf(lib)) {
            return lib.makeRelativeTo(libDir).toString();
        }
        return rtsLib;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CodegenToolDescriptor)) {
            return false;
        }
        CodegenToolDescriptor other = (CodegenToolDescriptor) obj;
        return version.equals(other.version) && location.equals(other.location)
                && (definition == null ? other.definition == null : definition.equals(other.definition));
    }

    @Override
    public int hashCode() {
        return version.hashCode() * 31 + location.hashCode();
    }

    @Override
    public String toString() {
        return version + " @ " + location; //$NON-NLS-1$
    }
}
