package com.ti.ccstudio.buildmodel;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.tools.AToolDefinition;

import java.util.Set;

/**
 * A set of build definitions for one tool type and build-definition version, e.g. the MSP430 TI
 * definitions 21.6 (ids <code>com.ti.ccstudio.buildDefinitions.MSP430_21_6.*</code>). A definition
 * supports the tools of its type whose version is not older than its own; a definition made for a
 * tool that no build definitions exist for supports nothing.
 */
public class CodegenToolDefinition extends AToolDefinition {

    private final CodegenToolType type;
    private final Version version;
    private final boolean hasBuildDefinitions;

    /**
     * Creates a definition.
     *
     * @param type the tool type.
     * @param version the build-definition version (major.minor).
     * @param hasBuildDefinitions whether build definitions of that version exist.
     */
    CodegenToolDefinition(CodegenToolType type, Version version, boolean hasBuildDefinitions) {
        this.type = type;
        this.version = version;
        this.hasBuildDefinitions = hasBuildDefinitions;
    }

    /**
     * Returns the build definitions loaded for the given tool type.
     *
     * @param type the tool type.
     * @return a new set, in ascending version order; empty if there are none.
     */
    public static Set<CodegenToolDefinition> getInstances(CodegenToolType type) {
        return BuildModelLoader.INSTANCE.getDefinitions(type);
    }

    @Override
    public CodegenToolType getType() {
        return type;
    }

    /**
     * Returns the build-definition version.
     *
     * @return the version, e.g. 21.6.
     */
    @Override
    public Version getVersion() {
        return version;
    }

    /**
     * Returns whether these build definitions serve a tool of the given version: they exist, the
     * tool belongs to the type's tool chain and is not older than the definitions.
     *
     * @param toolVersion the tool version.
     * @return true if supported.
     */
    @Override
    public boolean supportsToolVersion(Version toolVersion) {
        return hasBuildDefinitions && toolVersion != null && toolVersion.toolChain == type.getToolChain()
                && !toolVersion.isOlderThan(version);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CodegenToolDefinition)) {
            return false;
        }
        CodegenToolDefinition other = (CodegenToolDefinition) obj;
        return type == other.type && version.equals(other.version) && hasBuildDefinitions == other.hasBuildDefinitions;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + version.hashCode();
    }

    @Override
    public String toString() {
        return type + " " + version + (hasBuildDefinitions ? "" : " (no build definitions)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
