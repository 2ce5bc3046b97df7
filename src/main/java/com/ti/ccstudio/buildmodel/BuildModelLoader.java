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
import org.eclipse.core.runtime.Platform;

/**
 * Loads the build model: the build-definition versions of each tool type, from the tool chains of the extension
 * point <code>org.eclipse.cdt.managedbuilder.core.buildDefinitions</code> with ids
 * <code>com.ti.ccstudio.buildDefinitions.&lt;ISA id&gt;_&lt;major&gt;_&lt;minor&gt;.&lt;tag&gt;</code> that are neither
 * abstract nor system (obsolete) ones.
 */
public class BuildModelLoader {

    /** The only instance. */
    public static final BuildModelLoader INSTANCE = new BuildModelLoader();

    private Map<CodegenToolType, Set<CodegenToolDefinition>> definitions;

    private BuildModelLoader() {
    }

    /** Loads the build model unless loaded. */
    public static synchronized void initialize() {
        if (INSTANCE.definitions == null) {
            INSTANCE.definitions = scan();
        }
    }

    synchronized Set<CodegenToolDefinition> getDefinitions(CodegenToolType type) {
        initialize();
        return new LinkedHashSet<CodegenToolDefinition>(definitions.getOrDefault(type, Set.of()));
    }

    /** Reads the build definitions again before a project is imported; @return the tags (e.g. MSP430_21_6) found anew, or null. */
    public synchronized String preGenerateDynamicBuildDefinitions(IProject project) throws CoreException {
        Map<CodegenToolType, Set<CodegenToolDefinition>> old = definitions;
        definitions = scan();
        List<String> added = new ArrayList<String>();
        definitions.forEach((type, set) -> set.stream().filter(d -> old == null || !old.get(type).contains(d))
                .forEach(d -> added.add(type.getISAFamily().getId() + '_' + d.getVersion().getMajor() + '_' + d.getVersion().getMinor())));
        return added.isEmpty() ? null : String.join(",", added); //$NON-NLS-1$
    }

    /** Reads the build definitions again for a tool no loaded one supports; @return whether one supports it now. */
    public synchronized boolean regenerateToolDefinitionFile(Version toolVersion, File toolDirectory, CodegenToolType toolType) {
        definitions = scan();
        return findSupporting(toolVersion, toolType) != null;
    }

    /** @return the highest definition supporting the tool, else one of the tool's major.minor that supports nothing. */
    public CodegenToolDefinition loadToolDefinition(Version toolVersion, File toolDirectory, CodegenToolType toolType) {
        CodegenToolDefinition definition = findSupporting(toolVersion, toolType);
        return definition != null ? definition : new CodegenToolDefinition(toolType,
                version(toolVersion.getMajor(), toolVersion.getMinor(), toolType.getToolChain()), false);
    }

    private CodegenToolDefinition findSupporting(Version toolVersion, CodegenToolType toolType) {
        CodegenToolDefinition best = null;
        for (CodegenToolDefinition definition : getDefinitions(toolType)) {
            if (definition.supportsToolVersion(toolVersion)) {
                best = definition;
            }
        }
        return best;
    }

    private static Version version(int major, int minor, ICommonTypes.ToolChain toolChain) {
        return Version.parse((toolChain == ICommonTypes.ToolChain.GNU ? "GNU_" : "") + major + '.' + minor); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static Map<CodegenToolType, Set<CodegenToolDefinition>> scan() {
        List<String> ids = new ArrayList<String>();
        if (Platform.getExtensionRegistry() != null) {
            collect(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.managedbuilder.core.buildDefinitions"), ids); //$NON-NLS-1$
        }
        Map<CodegenToolType, Set<CodegenToolDefinition>> result = new HashMap<CodegenToolType, Set<CodegenToolDefinition>>();
        for (CodegenToolType type : CodegenToolType.getInstances()) {
            Pattern pattern = Pattern.compile(Pattern.quote("com.ti.ccstudio.buildDefinitions." + type.getISAFamily().getId()) //$NON-NLS-1$
                    + "_(\\d+)_(\\d+)\\..+"); //$NON-NLS-1$
            TreeSet<Version> versions = new TreeSet<Version>();
            for (String id : ids) {
                Matcher m = pattern.matcher(id);
                if (m.matches()) {
                    versions.add(version(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), type.getToolChain()));
                }
            }
            Set<CodegenToolDefinition> set = new LinkedHashSet<CodegenToolDefinition>();
            versions.forEach(v -> set.add(new CodegenToolDefinition(type, v, true)));
            result.put(type, set);
        }
        return result;
    }

    private static void collect(IConfigurationElement[] elements, List<String> ids) {
        for (IConfigurationElement e : elements) {
            if ("toolChain".equals(e.getName()) && !"true".equals(e.getAttribute("isSystem")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    && !"true".equals(e.getAttribute("isAbstract")) && e.getAttribute("id") != null) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                ids.add(e.getAttribute("id")); //$NON-NLS-1$
            }
            collect(e.getChildren(), ids);
        }
    }
}
