package com.ti.common.project.core.internal.tools;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.tools.AToolDefinition;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.core.tools.AToolType;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;

/** Discovers the tools in (or in the sub-directories of) the directories of the discovery path. */
public abstract class AToolDiscoveryManager {

    /** Preference key of the directories added to the discovery path (path separator between). */
    public static final String PREF__TOOL_DISCOVERY_PATH = "toolDiscoveryPath"; //$NON-NLS-1$

    private final Set<File> processedDirectories = new HashSet<>();

    /** Calls {@link #doInitialize()}, then discovers the tools. */
    public synchronized void initialize(BundleContext context) {
        doInitialize();
        refresh(null);
    }

    /** Prepares the first discovery; nothing here. */
    protected void doInitialize() {
    }

    /** Discovers the tools again. */
    public synchronized void refresh(IProgressMonitor monitor) {
        processedDirectories.clear();
        doRefresh(monitor == null ? new NullProgressMonitor() : monitor);
    }

    /** Registers the tools of every type found in the directories of the discovery path. */
    protected void doRefresh(IProgressMonitor monitor) {
        for (IPath directory : getToolDiscoveryPath()) {
            File[] children = directory.toFile().listFiles(File::isDirectory);
            if (children != null && !processAnyToolType(directory.toFile())) {
                Arrays.sort(children);
                for (File child : children) {
                    processAnyToolType(child);
                }
            }
        }
    }

    private boolean processAnyToolType(File directory) {
        if (processedDirectories.contains(canonicalFile(directory))) {
            return true;
        }
        for (AToolType toolType : getToolTypes()) {
            try {
                if (processToolDirectory(Path.fromOSString(directory.getPath()), toolType, false, null) != null) {
                    return true;
                }
            } catch (CoreException | RuntimeException x) {
                ProjectCorePlugin.log(x);
            }
        }
        return false;
    }

    /** @return The tool types to look for. */
    protected abstract Set<? extends AToolType> getToolTypes();

    /** @return The build definitions of the tool type. */
    protected abstract Set<? extends AToolDefinition> getToolDefinitions(AToolType toolType);

    /** Regenerates the build definition file for a tool no definition supports. */
    protected abstract boolean regenerateToolDefinitionFile(Version toolVersion, IPath toolDirectory,
            AToolType toolType);

    /** @return The build definition loaded for a tool no known definition supports, or <code>null</code>. */
    protected abstract AToolDefinition loadToolDefinition(Version toolVersion, IPath toolDirectory,
            AToolType toolType);

    /** @return The descriptor of the registered supported tool. */
    protected abstract AToolDescriptor registerTool(Version toolVersion, IPath toolLocation,
            AToolDefinition toolDefinition);

    /** @return The descriptor of the registered unsupported tool. */
    protected abstract AToolDescriptor registerUnsupportedTool(Version toolVersion, IPath toolLocation,
            AToolDefinition toolDefinition);

    /** @return The preferences holding the stored discovery path. */
    protected abstract IEclipsePreferences getPreferences();

    /** @return A new set of the default discovery directories (none here). */
    public Set<IPath> getDefaultToolDiscoveryPath() {
        return new LinkedHashSet<>();
    }

    /** @return A new set of the discovery directories: the defaults, then the stored ones. */
    public Set<IPath> getToolDiscoveryPath() {
        Set<IPath> path = getDefaultToolDiscoveryPath();
        for (String entry : getStoredToolDiscoveryPath().split(File.pathSeparator)) {
            if (!entry.isBlank()) {
                path.add(Path.fromOSString(entry.trim()));
            }
        }
        return path;
    }

    private String getStoredToolDiscoveryPath() {
        IEclipsePreferences preferences = getPreferences();
        return preferences == null ? "" : preferences.get(PREF__TOOL_DISCOVERY_PATH, ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return The registered tool of the type in the directory (stored in the path if asked), or <code>null</code>. */
    public synchronized AToolDescriptor processToolDirectory(IPath toolDirectory, AToolType toolType,
            boolean addToDiscoveryPath, IProgressMonitor monitor) throws CoreException {
        Version toolVersion = toolDirectory.toFile().isDirectory() ? toolType.getToolVersion(toolDirectory) : null;
        if (toolVersion == null) {
            return null;
        }
        File directory = canonicalFile(toolDirectory.toFile());
        IPath location = Path.fromOSString(directory.getPath());
        AToolDefinition definition = findHighestSupportingDefinition(toolVersion, getToolDefinitions(toolType));
        if (definition == null) {
            regenerateToolDefinitionFile(toolVersion, location, toolType);
            definition = loadToolDefinition(toolVersion, location, toolType);
            if (definition == null) {
                return null;
            }
        }

        AToolDescriptor tool;
        if (definition.supportsToolVersion(toolVersion)) {
            tool = registerTool(toolVersion, location, definition);
        } else {
            tool = registerUnsupportedTool(toolVersion, location, definition);
            ProjectCorePlugin.log(ProjectCorePlugin.createStatus(IStatus.INFO, 0, NLS.bind(
                    CommonProjectCoreMessages.toolDiscoveryManager_unsupportedTool, location.toOSString(), toolVersion),
                    null));
        }
        processedDirectories.add(directory);

        if (addToDiscoveryPath && !getToolDiscoveryPath().contains(location) && getPreferences() != null) {
            String stored = getStoredToolDiscoveryPath();
            getPreferences().put(PREF__TOOL_DISCOVERY_PATH,
                    stored.isEmpty() ? location.toOSString() : stored + File.pathSeparator + location.toOSString());
            try {
                getPreferences().flush();
            } catch (BackingStoreException x) {
                ProjectCorePlugin.log(x);
            }
        }
        return tool;
    }

    private static File canonicalFile(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException x) {
            return file.getAbsoluteFile();
        }
    }

    private static AToolDefinition findHighestSupportingDefinition(Version toolVersion,
            Set<? extends AToolDefinition> definitions) {
        return definitions.stream().filter(d -> d.supportsToolVersion(toolVersion))
                .max(Comparator.comparing(AToolDefinition::getVersion)).orElse(null);
    }

    /** @return The versions of the tools, in order, each once. */
    public List<Version> getToolVersions(Set<? extends AToolDescriptor> tools) {
        return tools.stream().map(AToolDescriptor::getVersion).distinct().collect(Collectors.toList());
    }

    /** @return The highest version of the tools of the tool chain (any if <code>null</code>), or <code>null</code>. */
    public Version getHighestAvailableToolVersion(Set<? extends AToolDescriptor> tools,
            ICommonTypes.ToolChain toolChain) {
        return tools.stream().map(AToolDescriptor::getVersion)
                .filter(v -> toolChain == null || toolChain == v.toolChain).max(Comparator.naturalOrder()).orElse(null);
    }

    /** @return The first tool of that version, or <code>null</code>. */
    public AToolDescriptor getTool(Version toolVersion, Set<? extends AToolDescriptor> tools) {
        return tools.stream().filter(t -> t.getVersion().equals(toolVersion)).findFirst().orElse(null);
    }

    /** @return The version of the highest build definition supporting the tool version, or <code>null</code>. */
    public Version getToolDefinitionVersion(Version toolVersion, Set<? extends AToolDefinition> toolDefinitions) {
        AToolDefinition definition = toolVersion == null ? null
                : findHighestSupportingDefinition(toolVersion, toolDefinitions);
        return definition == null ? null : definition.getVersion();
    }

    /** @return The version if installed, else the highest installed one of its tool chain, major and minor. */
    public Version findSupportedToolVersion(Version toolVersion, Set<? extends AToolDescriptor> tools) {
        return toolVersion == null || getTool(toolVersion, tools) != null ? toolVersion
                : tools.stream().map(AToolDescriptor::getVersion).filter(v -> v.toolChain == toolVersion.toolChain
                        && v.getMajor() == toolVersion.getMajor() && v.getMinor() == toolVersion.getMinor())
                        .max(Comparator.naturalOrder()).orElse(null);
    }
}
