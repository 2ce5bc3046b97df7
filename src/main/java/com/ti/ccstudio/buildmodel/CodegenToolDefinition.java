package com.ti.ccstudio.buildmodel;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.tools.AToolDefinition;

import java.util.Objects;
import java.util.Set;

/**
 * The build definitions of one tool type and version (ids <code>...&lt;ISA&gt;_&lt;major&gt;_&lt;minor&gt;.*</code>); they
 * support the tools of the type not older than them. One made for an unsupported tool has none and supports nothing.
 */
public class CodegenToolDefinition extends AToolDefinition {

    private final CodegenToolType type;
    private final Version version;
    private final boolean hasBuildDefinitions;

    CodegenToolDefinition(CodegenToolType type, Version version, boolean hasBuildDefinitions) {
        this.type = type;
        this.version = version;
        this.hasBuildDefinitions = hasBuildDefinitions;
    }

    /** @return the loaded build definitions of the type, ascending versions. */
    public static Set<CodegenToolDefinition> getInstances(CodegenToolType type) {
        return BuildModelLoader.INSTANCE.getDefinitions(type);
    }

    @Override
    public CodegenToolType getType() {
        return type;
    }

    @Override
    public Version getVersion() {
        return version;
    }

    @Override
    public boolean supportsToolVersion(Version toolVersion) {
        return hasBuildDefinitions && toolVersion != null && toolVersion.toolChain == type.getToolChain()
                && !toolVersion.isOlderThan(version);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CodegenToolDefinition && type == ((CodegenToolDefinition) obj).type
                && version.equals(((CodegenToolDefinition) obj).version)
                && hasBuildDefinitions == ((CodegenToolDefinition) obj).hasBuildDefinitions;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, version);
    }

    @Override
    public String toString() {
        return type + " " + version; //$NON-NLS-1$
    }
}
