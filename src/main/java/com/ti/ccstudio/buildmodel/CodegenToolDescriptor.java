package com.ti.ccstudio.buildmodel;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.tools.AToolDescriptor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * An installed codegen tool (version, location, build definitions); a value.
 */
public class CodegenToolDescriptor extends AToolDescriptor {

    private final Version version;
    private final IPath location;
    private final CodegenToolDefinition definition;

    private CodegenToolDescriptor(Version version, IPath location, CodegenToolDefinition definition) {
        this.version = version;
        this.location = location;
        this.definition = definition;
    }

    /** @return a descriptor of these values. */
    public static CodegenToolDescriptor createInstance(Version version, IPath location, CodegenToolDefinition definition) {
        return new CodegenToolDescriptor(version, location, definition);
    }

    /** @return a new set ordered preferred first: highest version first, equal versions by location. */
    public static Set<CodegenToolDescriptor> sort(Set<CodegenToolDescriptor> tools) {
        List<CodegenToolDescriptor> list = new ArrayList<CodegenToolDescriptor>(tools);
        list.sort(Comparator.comparing((CodegenToolDescriptor t) -> t.version, Comparator.reverseOrder())
                .thenComparing(t -> t.location.toString()));
        return new LinkedHashSet<CodegenToolDescriptor>(list);
    }

    @Override
    public Version getVersion() {
        return version;
    }

    /** @return the installation directory (CG_TOOL_ROOT). */
    @Override
    public IPath getLocation() {
        return location;
    }

    @Override
    public CodegenToolDefinition getDefinition() {
        return definition;
    }

    /** @return the linker library list entry (unquoted) of a run-time library: below the tool's lib directory relative, else as given. */
    public String composeLibraryReference(String rtsLib) {
        IPath lib = Path.fromOSString(rtsLib);
        IPath libDir = location.append("lib"); //$NON-NLS-1$
        return lib.isAbsolute() && libDir.isPrefixOf(lib) ? lib.makeRelativeTo(libDir).toString() : rtsLib;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CodegenToolDescriptor && version.equals(((CodegenToolDescriptor) obj).version)
                && location.equals(((CodegenToolDescriptor) obj).location)
                && Objects.equals(definition, ((CodegenToolDescriptor) obj).definition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(version, location);
    }

    @Override
    public String toString() {
        return version + " @ " + location; //$NON-NLS-1$
    }
}
