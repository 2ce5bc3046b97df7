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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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

/**
 * Discovers the tools installed on disk. The discovery path is made of the default directories
 * ({@link #getDefaultToolDiscoveryPath()}) and of the directories stored in the preferences
 * ({@link #PREF__TOOL_DISCOVERY_PATH}, separated by the platform's path separator). Each directory
 * of the discovery path is either a tool directory itself or holds tool directories. A tool
 * directory is one for which a tool type answers a version; the tool is registered as supported
 * when a build definition of its type supports that version, and as unsupported otherwise.
 */
public abstract class AToolDiscoveryManager {

    /** Preference key of the directories added to the discovery path. */
    public static final String PREF__TOOL_DISCOVERY_PATH = "toolDiscoveryPath"; //$NON-NLS-1$

    private BundleContext bundleContext;

    /** The tool directories registered by the current refresh. */
    private final Set<File> processedDirectories = new HashSet<File>();

    /**
     * Initializes the manager: {@link #doInitialize()}, then a first discovery
     * ({@link #doRefresh(IProgressMonitor)}).
     *
     * @param context The context of the bundle the manager belongs to.
     */
    public synchronized void initialize(BundleContext context) {
        this.bundleContext = context;
        doInitialize();
        refresh(new NullProgressMonitor());
    }

    /** @return The bundle context given to {@link #initialize(BundleContext)}. */
    protected BundleContext getBundleContext() {
        return bundleContext;
    }

    /** Prepares the manager before the first discovery. Does nothing here. */
    protected void doInitialize() {
    }

    /**
     * Discovers the tools again.
     *
     * @param monitor The progress monitor, may be <code>null</code>.
     */
    public synchronized void refresh(IProgressMonitor monitor) {
        processedDirectories.clear();
        doRefresh(monitor == null ? new NullProgressMonitor() : monitor);
    }

    /**
     * Scans every directory of the discovery path for tools of every tool type and registers them
     * through {@link #registerTool} and {@link #registerUnsupportedTool}.
     */
    protected void doRefresh(IProgressMonitor monitor) {
        Set<IPath> discoveryPath = getToolDiscoveryPath();
        monitor.beginTask("", discoveryPath.size()); //$NON-NLS-1$
        try {
            for (IPath directory : discoveryPath) {
                if (monitor.isCanceled()) {
                    break;
                }
                scanDirectory(directory, monitor);
                monitor.worked(1);
            }
        } finally {
            monitor.done();
        }
    }

    private void scanDirectory(IPath directory, IProgressMonitor monitor) {
        File dir = directory.toFile();
        if (!dir.isDirectory()) {
            return;
        }

        if (processAnyToolType(directory, monitor)) {
            return;
        }

        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                processAnyToolType(Path.fromOSString(child.getAbsolutePath()), monitor);
            }
        }
    }

    private boolean processAnyToolType(IPath directory, IProgressMonitor monitor) {
        // A directory listed twice (directly and through its parent) is registered once.
        if (processedDirectories.contains(canonicalFile(directory.toFile()))) {
            return true;
        }
        for (AToolType toolType : getToolTypes()) {
            try {
                if (processToolDirectory(directory, toolType, false, monitor) != null) {
                    return true;
                }
            } catch (CoreException cx) {
                ProjectCorePlugin.log(cx);
            } catch (RuntimeException rx) {
                ProjectCorePlugin.log(rx);
            }
        }
        return false;
    }

    /** @return The tool types to look for. */
    protected abstract Set<? extends AToolType> getToolTypes();

    /** @return The build definitions known for the tool type. */
    protected abstract Set<? extends AToolDefinition> getToolDefinitions(AToolType toolType);

    /**
     * Regenerates the build definition file for a tool whose version no known build definition
     * supports.
     *
     * @return <code>true</code> if a definition file was regenerated.
     */
    protected abstract boolean regenerateToolDefinitionFile(Version toolVersion, IPath toolDirectory,
            AToolType toolType);

    /**
     * Loads the build definition for a tool whose version no known build definition supports.
     *
     * @return The definition, or <code>null</code> if there is none.
     */
    protected abstract AToolDefinition loadToolDefinition(Version toolVersion, IPath toolDirectory,
            AToolType toolType);

    /**
     * Registers a supported tool.
     *
     * @return The descriptor of the registered tool.
     */
    protected abstract AToolDescriptor registerTool(Version toolVersion, IPath toolLocation,
            AToolDefinition toolDefinition);

    /**
     * Registers a tool that no build definition supports.
     *
     * @return The descriptor of the registered tool.
     */
    protected abstract AToolDescriptor registerUnsupportedTool(Version toolVersion, IPath toolLocation,
            AToolDefinition toolDefinition);

    /** @return The preferences holding the directories added to the discovery path. */
    protected abstract IEclipsePreferences getPreferences();

    /** @return A new, mutable set of the default directories of the discovery path (none here). */
    public Set<IPath> getDefaultToolDiscoveryPath() {
        return new LinkedHashSet<IPath>();
    }

    /**
     * @return A new set of the directories of the discovery path: the defaults, then the
     *         directories stored in the preferences.
     */
    public Set<IPath> getToolDiscoveryPath() {
        Set<IPath> discoveryPath = getDefaultToolDiscoveryPath();
        discoveryPath.addAll(getStoredToolDiscoveryPath());
        return discoveryPath;
    }

    private List<IPath> getStoredToolDiscoveryPath() {
        List<IPath> paths = new ArrayList<IPath>();
        IEclipsePreferences preferences = getPreferences();
        String value = preferences == null ? null : preferences.get(PREF__TOOL_DISCOVERY_PATH, null);
        if (value != null) {
            for (String entry : value.split(File.pathSeparator)) {
                if (!entry.trim().isEmpty()) {
                    paths.add(Path.fromOSString(entry.trim()));
                }
            }
        }
        return paths;
    }

    private void addToStoredToolDiscoveryPath(IPath directory) {
        if (getToolDiscoveryPath().contains(directory)) {
            return;
        }
        IEclipsePreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }

        List<IPath> paths = getStoredToolDiscoveryPath();
        paths.add(directory);
        StringBuilder sb = new StringBuilder();
        for (IPath path : paths) {
            if (sb.length() > 0) {
                sb.append(File.pathSeparator);
            }
            sb.append(path.toOSString());
        }
        preferences.put(PREF__TOOL_DISCOVERY_PATH, sb.toString());
        try {
            preferences.flush();
        } catch (BackingStoreException x) {
            ProjectCorePlugin.log(x);
        }
    }

    /**
     * Processes a directory as a tool directory of the given type: asks the type for the version
     * of the tool in it, looks for a build definition supporting that version and registers the
     * tool as supported or unsupported.
     *
     * @param addToDiscoveryPath <code>true</code> to store the directory in the discovery path.
     * @param monitor The progress monitor, may be <code>null</code>.
     * @return The descriptor of the registered tool, or <code>null</code> if the directory holds no
     *         tool of the type.
     * @throws CoreException Not thrown here; sub-classes may.
     */
    public synchronized AToolDescriptor processToolDirectory(IPath toolDirectory, AToolType toolType,
            boolean addToDiscoveryPath, IProgressMonitor monitor) throws CoreException {
        if (toolDirectory == null || toolType == null || !toolDirectory.toFile().isDirectory()) {
            return null;
        }

        Version toolVersion = toolType.getToolVersion(toolDirectory);
        if (toolVersion == null) {
            return null;
        }

        File canonicalDirectory = canonicalFile(toolDirectory.toFile());
        IPath toolLocation = Path.fromOSString(canonicalDirectory.getAbsolutePath());

        AToolDefinition toolDefinition = findHighestSupportingDefinition(toolVersion, getToolDefinitions(toolType));
        if (toolDefinition == null) {
            regenerateToolDefinitionFile(toolVersion, toolLocation, toolType);
            toolDefinition = loadToolDefinition(toolVersion, toolLocation, toolType);
        }
        if (toolDefinition == null) {
            return null;
        }

        AToolDescriptor tool;
        if (toolDefinition.supportsToolVersion(toolVersion)) {
            tool = registerTool(toolVersion, toolLocation, toolDefinition);
        } else {
            tool = registerUnsupportedTool(toolVersion, toolLocation, toolDefinition);
            ProjectCorePlugin.log(ProjectCorePlugin.createStatus(IStatus.INFO, 0,
                    NLS.bind(CommonProjectCoreMessages.toolDiscoveryManager_unsupportedTool,
                            toolLocation.toOSString(), toolVersion), null));
        }
        processedDirectories.add(canonicalDirectory);

        if (addToDiscoveryPath) {
            addToStoredToolDiscoveryPath(toolLocation);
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
            Set<? extends AToolDefinition> toolDefinitions) {
        AToolDefinition best = null;
        if (toolDefinitions != null) {
            for (AToolDefinition definition : toolDefinitions) {
                if (definition.supportsToolVersion(toolVersion)
                        && (best == null || best.getVersion().isOlderThan(definition.getVersion()))) {
                    best = definition;
                }
            }
        }
        return best;
    }

    /** @return The versions of the tools, in the order of the set, each once. */
    public List<Version> getToolVersions(Set<? extends AToolDescriptor> tools) {
        Set<Version> versions = new LinkedHashSet<Version>();
        for (AToolDescriptor tool : tools) {
            versions.add(tool.getVersion());
        }
        return new ArrayList<Version>(versions);
    }

    /** @return The highest version of the tools of the tool chain, or <code>null</code> if none. */
    public Version getHighestAvailableToolVersion(Set<? extends AToolDescriptor> tools,
            ICommonTypes.ToolChain toolChain) {
        Version highest = null;
        for (AToolDescriptor tool : tools) {
            Version version = tool.getVersion();
            if ((toolChain == null || toolChain == version.toolChain)
                    && (highest == null || highest.isOlderThan(version))) {
                highest = version;
            }
        }
        return highest;
    }

    /** @return The first of the tools with that version, or <code>null</code> if none. */
    public AToolDescriptor getTool(Version toolVersion, Set<? extends AToolDescriptor> tools) {
        if (toolVersion == null) {
            return null;
        }
        for (AToolDescriptor tool : tools) {
            if (toolVersion.equals(tool.getVersion())) {
                return tool;
            }
        }
        return null;
    }

    /**
     * @return The version of the highest build definition that supports the tool version, or
     *         <code>null</code> if none does.
     */
    public Version getToolDefinitionVersion(Version toolVersion, Set<? extends AToolDefinition> toolDefinitions) {
        if (toolVersion == null) {
            return null;
        }
        AToolDefinition definition = findHighestSupportingDefinition(toolVersion, toolDefinitions);
        return definition == null ? null : definition.getVersion();
    }

    /**
     * Finds the version of an installed tool to use for a requested version: the same version if
     * installed, else the highest installed version of the same tool chain with the same major and
     * minor components.
     *
     * @return The version, or <code>null</code> if none fits.
     */
    public Version findSupportedToolVersion(Version toolVersion, Set<? extends AToolDescriptor> tools) {
        if (toolVersion == null) {
            return null;
        }
        if (getTool(toolVersion, tools) != null) {
            return toolVersion;
        }

        Version best = null;
        for (AToolDescriptor tool : tools) {
            Version version = tool.getVersion();
            if (version.toolChain == toolVersion.toolChain && version.getMajor() == toolVersion.getMajor()
                    && version.getMinor() == toolVersion.getMinor()
                    && (best == null || best.isOlderThan(version))) {
                best = version;
            }
        }
        return best;
    }
}
