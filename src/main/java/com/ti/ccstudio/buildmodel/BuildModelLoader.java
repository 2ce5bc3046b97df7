package com.ti.ccstudio.buildmodel;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Loads the build model: which build-definition versions exist for each codegen tool type. They
 * are read from the tool chains declared at the extension point
 * <code>org.eclipse.cdt.managedbuilder.core.buildDefinitions</code> whose ids have the form
 * <code>com.ti.ccstudio.buildDefinitions.&lt;ISA id&gt;_&lt;major&gt;_&lt;minor&gt;.&lt;tag&gt;</code>.
 * Tool chains marked <code>isSystem="true"</code> (obsolete ones, kept for conversion) and abstract
 * ones do not count.
 */
public class BuildModelLoader {

    /**
     * The only instance.
     */
    public static final BuildModelLoader INSTANCE = new BuildModelLoader();

    private static final String EXTENSION_POINT = "org.eclipse.cdt.managedbuilder.core.buildDefinitions"; //$NON-NLS-1$
    private static final String ID_PREFIX = "com.ti.ccstudio.buildDefinitions."; //$NON-NLS-1$

    /** Loaded definitions by type, ascending versions; null until loaded. */
    private Map<CodegenToolType, Set<CodegenToolDefinition>> definitions;

    private BuildModelLoader() {
    }

    /**
     * Loads the build model if it has not been loaded.
     */
    public static void initialize() {
        INSTANCE.ensureLoaded();
    }

    private synchronized void ensureLoaded() {
        if (definitions == null) {
            definitions = scan();
        }
    }

    /**
     * Returns the loaded definitions of a type.
     *
     * @param type the tool type.
     * @return a new set in ascending version order.
     */
    synchronized Set<CodegenToolDefinition> getDefinitions(CodegenToolType type) {
        ensureLoaded();
        Set<CodegenToolDefinition> set = definitions.get(type);
        return set != null ? new LinkedHashSet<CodegenToolDefinition>(set) : new LinkedHashSet<CodegenToolDefinition>();
    }

    /**
     * Re-reads the build definitions before a project is imported, so that definitions contributed
     * since the last load are known when the project's description loads.
     *
     * @param project the project being imported.
     * @return the type tags (e.g. "MSP430_21_6") of the build definitions found anew, comma
     *         separated, or null if there are none.
     * @throws CoreException never by this implementation.
     */
    public String preGenerateDynamicBuildDefinitions(IProject project) throws CoreException {
        Map<CodegenToolType, Set<CodegenToolDefinition>> previous;
        Map<CodegenToolType, Set<CodegenToolDefinition>> current = scan();
        synchronized (this) {
            previous = definitions;
            definitions = current;
        }

        List<String> added = new ArrayList<String>();
        for (Map.Entry<CodegenToolType, Set<CodegenToolDefinition>> e : current.entrySet()) {
            for (CodegenToolDefinition definition : e.getValue()) {
                Set<CodegenToolDefinition> old = previous != null ? previous.get(e.getKey()) : null;
                if (old == null || !old.contains(definition)) {
                    added.add(composeTypeTag(definition));
                }
            }
        }
        return added.isEmpty() ? null : String.join(",", added); //$NON-NLS-1$
    }

    /**
     * Refreshes the build definitions for a tool that none of the loaded definitions supports: the
     * build definitions are read again.
     *
     * @param toolVersion the tool's version.
     * @param toolDirectory the tool's installation directory.
     * @param toolType the tool's type.
     * @return true if, after reading, a definition supports the tool.
     */
    public boolean regenerateToolDefinitionFile(Version toolVersion, File toolDirectory, CodegenToolType toolType) {
        Map<CodegenToolType, Set<CodegenToolDefinition>> current = scan();
        synchronized (this) {
            definitions = current;
        }
        return findSupportingDefinition(toolVersion, toolType) != null;
    }

    /**
     * Returns the definition for a tool: the highest loaded definition supporting its version, or
     * else a definition of the tool's own major.minor version without build definitions, which
     * supports nothing (the tool is then registered as unsupported).
     *
     * @param toolVersion the tool's version.
     * @param toolDirectory the tool's installation directory.
     * @param toolType the tool's type.
     * @return the definition, or null if the version is null.
     */
    public CodegenToolDefinition loadToolDefinition(Version toolVersion, File toolDirectory, CodegenToolType toolType) {
        if (toolVersion == null || toolType == null) {
            return null;
        }
        CodegenToolDefinition definition = findSupportingDefinition(toolVersion, toolType);
        if (definition != null) {
            return definition;
        }
        Version version = toMajorMinor(toolVersion, toolType.getToolChain());
        return new CodegenToolDefinition(toolType, version != null ? version : toolVersion, false);
    }

    private CodegenToolDefinition findSupportingDefinition(Version toolVersion, CodegenToolType toolType) {
        CodegenToolDefinition best = null;
        for (CodegenToolDefinition definition : getDefinitions(toolType)) {
            if (definition.supportsToolVersion(toolVersion)) {
                best = definition; // ascending order: the last supporting one is the highest
            }
        }
        return best;
    }

    private static String composeTypeTag(CodegenToolDefinition definition) {
        Version version = definition.getVersion();
        return definition.getType().getISAFamily().getId() + '_' + version.getMajor() + '_' + version.getMinor();
    }

    /**
     * Returns the major.minor version of a version, with its tool chain.
     */
    private static Version toMajorMinor(Version version, ICommonTypes.ToolChain toolChain) {
        return parseVersion(version.getMajor() + "." + version.getMinor(), toolChain); //$NON-NLS-1$
    }

    private static Version parseVersion(String text, ICommonTypes.ToolChain toolChain) {
        return Version.parse(toolChain == ICommonTypes.ToolChain.GNU ? "GNU_" + text : text); //$NON-NLS-1$
    }

    /**
     * Reads the build-definition versions of every tool type from the extension registry.
     */
    private static Map<CodegenToolType, Set<CodegenToolDefinition>> scan() {
        Map<CodegenToolType, Set<CodegenToolDefinition>> result = new HashMap<CodegenToolType, Set<CodegenToolDefinition>>();

        List<String> toolChainIds = new ArrayList<String>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry != null ? registry.getExtensionPoint(EXTENSION_POINT) : null;
        if (point != null) {
            collectToolChainIds(point.getConfigurationElements(), toolChainIds);
        }

        for (CodegenToolType type : CodegenToolType.getInstances()) {
            Pattern idPattern = Pattern.compile(Pattern.quote(ID_PREFIX + type.getISAFamily().getId())
                    + "_(\\d+)_(\\d+)\\..+"); //$NON-NLS-1$
            // ascending by (major, minor)
            TreeSet<int[]> versions = new TreeSet<int[]>((a, b) -> a[0] != b[0] ? Integer.compare(a[0], b[0])
                    : Integer.compare(a[1], b[1]));
            for (String id : toolChainIds) {
                Matcher m = idPattern.matcher(id);
                if (m.matches()) {
                    versions.add(new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) });
                }
            }

            Set<CodegenToolDefinition> set = new LinkedHashSet<CodegenToolDefinition>();
            for (int[] v : versions) {
                Version version = parseVersion(v[0] + "." + v[1], type.getToolChain()); //$NON-NLS-1$
                if (version != null) {
                    set.add(new CodegenToolDefinition(type, version, true));
                }
            }
            result.put(type, set);
        }
        return result;
    }

    private static void collectToolChainIds(IConfigurationElement[] elements, List<String> out) {
        for (IConfigurationElement element : elements) {
            if ("toolChain".equals(element.getName()) //$NON-NLS-1$
                    && !"true".equals(element.getAttribute("isSystem")) //$NON-NLS-1$ //$NON-NLS-2$
                    && !"true".equals(element.getAttribute("isAbstract")) //$NON-NLS-1$ //$NON-NLS-2$
                    && element.getAttribute("id") != null) { //$NON-NLS-1$
                out.add(element.getAttribute("id")); //$NON-NLS-1$
            }
            collectToolChainIds(element.getChildren(), out);
        }
    }
}
