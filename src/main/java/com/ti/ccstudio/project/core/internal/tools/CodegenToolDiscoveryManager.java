/*
 * Keeps one shared registry of discovered codegen tool installations, grouped by ISA family, and
 * answers descriptor and version queries against it. initialize runs once: each
 * extension-registered participant gets preInitialize, then the base class is initialized with the
 * plugin's bundle context, then each participant gets postInitialize. During a refresh,
 * registerTool and registerUnsupportedTool file each descriptor under its ISA family in one of two
 * maps. doRefresh recreates both maps before the base refresh and sorts the supported sets
 * afterwards. The public queries go through internalGetCodegenTools, which calls initialize first
 * and returns a copy of a family's supported tools.
 */
package com.ti.ccstudio.project.core.internal.tools;

import com.ti.ccstudio.buildmodel.BuildModelLoader;
import com.ti.ccstudio.buildmodel.CodegenToolDefinition;
import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.buildmodel.CodegenToolType;
import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.tools.AToolDiscoveryManager;
import com.ti.common.project.core.tools.AToolDefinition;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.core.tools.AToolType;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class CodegenToolDiscoveryManager extends AToolDiscoveryManager {
    /**
     * Base tool superclass ids, the same strings CCSToolChainPropertyProvider lists as its
     * supported tool types.
     */
    public static final String BASETOOL_ID__COMPILER = "com.ti.ccstudio.buildDefinitions.baseCompilerTool";//$NON-NLS-1$
    public static final String BASETOOL_ID__LINKER = "com.ti.ccstudio.buildDefinitions.baseLinkerTool";//$NON-NLS-1$
    public static final String BASETOOL_ID__ARCHIVER = "com.ti.ccstudio.buildDefinitions.baseArchiverTool";//$NON-NLS-1$
    public static final String BASETOOL_ID__HEX = "com.ti.ccstudio.buildDefinitions.baseHexTool";//$NON-NLS-1$

    public static final CodegenToolDiscoveryManager INSTANCE = new CodegenToolDiscoveryManager();

    /**
     * Supported tools per ISA family; after doRefresh each set is the result of
     * CodegenToolDescriptor.sort.
     */
    private Map<ISAFamily, Set<CodegenToolDescriptor>> isaFamiliesToTools;
    /**
     * Unsupported tools are kept apart and not sorted here; only getCodegenTools with
     * includeUnsupportedTools set reads them, sorting them together with the supported ones.
     */
    private Map<ISAFamily, Set<CodegenToolDescriptor>> isaFamiliesToUnsupportedTools;
    private List<ICodegenToolDiscoveryParticipant> participants;
    /**
     * Set only after both participant passes and the base initialization have finished, so a call
     * that throws part way leaves it false.
     */
    private boolean isInitialized;

    /**
     * Private default constructor
     */
    private CodegenToolDiscoveryManager() {
    }

    /**
     * Synchronized so concurrent first callers wait for one initialization instead of running
     * participants twice.
     */
    public synchronized void initialize() {
        if (isInitialized) {
            return;
        }

        for (ICodegenToolDiscoveryParticipant participant : getParticipants()) {
            participant.preInitialize();
        }

        initialize(ProjectCorePlugin.getDefault().getBundle().getBundleContext());

        for (ICodegenToolDiscoveryParticipant participant : getParticipants()) {
            participant.postInitialize();
        }

        isInitialized = true;
    }

    @Override
    protected void doInitialize() {
        // The base class is initialized first, and the build model loader after it.
        super.doInitialize();

        BuildModelLoader.initialize();
    }

    @Override
    protected void doRefresh(IProgressMonitor monitor) {

        //reset our local caches.
        isaFamiliesToTools = new HashMap<ISAFamily, Set<CodegenToolDescriptor>>();
        isaFamiliesToUnsupportedTools = new HashMap<ISAFamily, Set<CodegenToolDescriptor>>();
        // Both maps are replaced before the base refresh, so tools registered by an earlier
        // refresh are dropped rather than merged.
        super.doRefresh(monitor);

        // A new map is filled with sorted copies and then swapped in, so the lookups below always
        // see each family's tools in sorted order.
        Map<ISAFamily, Set<CodegenToolDescriptor>> isaFamiliesToTools_sorted = new HashMap<ISAFamily, Set<CodegenToolDescriptor>>();
        for (Map.Entry<ISAFamily, Set<CodegenToolDescriptor>> e : isaFamiliesToTools.entrySet()) {
            isaFamiliesToTools_sorted.put(e.getKey(), CodegenToolDescriptor.sort(e.getValue()));
        }
        isaFamiliesToTools = isaFamiliesToTools_sorted;
    }

    /**
     * Process the codegen tool found in the given tool directory, trying the
     * tool type of each tool chain for the given ISA family in turn.
     *
     * @return The first processed tool, or null if no tool type yields one.
     *
     * @throws CoreException
     */
    public AToolDescriptor processToolDirectory(IPath toolDirectory, ISAFamily isaFamily, boolean addToDiscoveryPath, IProgressMonitor monitor) throws CoreException {
        // Tool chains are tried in enum declaration order, skipping those with no tool type for
        // this family; the first non-null result ends the search and the later tool chains are not
        // tried.
        for (ICommonTypes.ToolChain toolChain : ICommonTypes.ToolChain.values()) {
            CodegenToolType toolType = CodegenToolType.getInstance(isaFamily, toolChain);
            if (toolType != null) {
                AToolDescriptor tool = processToolDirectory(toolDirectory, toolType, addToDiscoveryPath, monitor);
                if (tool != null) {
                    return tool;
                }
            }
        }

        return null;
    }

    @Override
    protected Set<? extends AToolType> getToolTypes() {
        return CodegenToolType.getInstances();
    }

    @Override
    protected Set<? extends AToolDefinition> getToolDefinitions(AToolType toolType) {
        return CodegenToolDefinition.getInstances((CodegenToolType) toolType);
    }

    @Override
    protected boolean regenerateToolDefinitionFile(Version toolVersion, IPath toolDirectory, AToolType toolType) {
        // toolType must be a CodegenToolType, otherwise the cast throws ClassCastException; the
        // directory is passed on as a File.
        return BuildModelLoader.INSTANCE.regenerateToolDefinitionFile(toolVersion, toolDirectory.toFile(), (CodegenToolType) toolType);
    }

    @Override
    protected AToolDefinition loadToolDefinition(Version toolVersion, IPath toolDirectory, AToolType toolType) {
        return BuildModelLoader.INSTANCE.loadToolDefinition(toolVersion, toolDirectory.toFile(), (CodegenToolType) toolType);
    }

    @Override
    protected AToolDescriptor registerTool(Version toolVersion, IPath toolLocation, AToolDefinition toolDefinition) {
        CodegenToolDefinition concreteToolDefinition = (CodegenToolDefinition) toolDefinition;

        // The family is taken from the definition's tool type, and its set is created the first
        // time that family registers a tool.
        ISAFamily isaFamily = concreteToolDefinition.getType().getISAFamily();
        Set<CodegenToolDescriptor> tools = isaFamiliesToTools.get(isaFamily);
        if (tools == null) {
            isaFamiliesToTools.put(isaFamily, tools = new LinkedHashSet<CodegenToolDescriptor>());
        }

        CodegenToolDescriptor tool = CodegenToolDescriptor.createInstance(toolVersion, toolLocation, concreteToolDefinition);
        // If the set already holds an equal descriptor, add leaves it unchanged, yet the new
        // instance is still returned.
        tools.add(tool);
        return tool;
    }

    @Override
    protected AToolDescriptor registerUnsupportedTool(Version toolVersion, IPath toolLocation, AToolDefinition toolDefinition) {
        // Same filing as registerTool but into the unsupported map, which no version or descriptor
        // query below reads.
        CodegenToolDefinition concreteToolDefinition = (CodegenToolDefinition) toolDefinition;

        ISAFamily isaFamily = concreteToolDefinition.getType().getISAFamily();
        Set<CodegenToolDescriptor> tools = isaFamiliesToUnsupportedTools.get(isaFamily);
        if (tools == null) {
            isaFamiliesToUnsupportedTools.put(isaFamily, tools = new LinkedHashSet<CodegenToolDescriptor>());
        }

        CodegenToolDescriptor tool = CodegenToolDescriptor.createInstance(toolVersion, toolLocation, concreteToolDefinition);
        tools.add(tool);
        return tool;
    }

    public Set<CodegenToolDescriptor> getCodegenTools(ISAFamily isaFamily, boolean includeUnsupportedTools) {
        // The supported tools come first; when unsupported ones exist they are merged in and the
        // whole set is sorted again, otherwise the supported order is kept.
        Set<CodegenToolDescriptor> allTools = new LinkedHashSet<CodegenToolDescriptor>();
        allTools.addAll(internalGetCodegenTools(isaFamily));

        if (includeUnsupportedTools) {
            Set<CodegenToolDescriptor> unsupportedTools = isaFamiliesToUnsupportedTools.get(isaFamily);
            if (unsupportedTools != null) {
                allTools.addAll(unsupportedTools);
                allTools = CodegenToolDescriptor.sort(allTools);
            }
        }

        return allTools;
    }

    private Set<CodegenToolDescriptor> internalGetCodegenTools(ISAFamily isaFamily) {
        // Called on every query; after the first it returns at once because of the initialized
        // flag.
        initialize();

        Set<CodegenToolDescriptor> allTools = new LinkedHashSet<CodegenToolDescriptor>();

        // A family with no registered tools gives an empty set, not null.
        Set<CodegenToolDescriptor> tiCodegenTools = isaFamiliesToTools.get(isaFamily);
        if (tiCodegenTools != null) {
            allTools.addAll(tiCodegenTools);
        }

        return allTools;
    }

    public List<Version> getCodegenToolVersions(ISAFamily isaFamily) {
        return getToolVersions(internalGetCodegenTools(isaFamily));
    }

    public Version getHighestAvailableToolVersion(ISAFamily isaFamily, ICommonTypes.ToolChain toolChain) {
        return getHighestAvailableToolVersion(internalGetCodegenTools(isaFamily), toolChain);
    }

    public Version getHighestSupportedToolVersion(Device device, ICommonTypes.ToolChain toolChain) {
        // Tools are in sorted order, so the first one whose tool chain matches (a null toolChain
        // matches any) and which supports the device is chosen.
        Set<CodegenToolDescriptor> tools = internalGetCodegenTools(device.getISAFamily());
        if (tools != null) {
            //the first tool in sorted order that matches the tool chain and supports the device wins.
            for (AToolDescriptor tool : tools) {
                if ((toolChain == null || toolChain == tool.getVersion().toolChain)
                        && device.isSupportedBy(tool.getVersion())) {
                    return tool.getVersion();
                }
            }
        }

        // With no such tool, the fallback is the highest version available for the family, whether
        // or not the device supports it.
        return getHighestAvailableToolVersion(device.getISAFamily(), toolChain);
    }

    public CodegenToolDescriptor getCodegenTool(ISAFamily isaFamily, Version codegenToolVersion) {
        return (CodegenToolDescriptor) getTool(codegenToolVersion, internalGetCodegenTools(isaFamily));
    }

    public Version getBuildDefinitionVersion(ISAFamily isaFamily, Version codegenToolVersion) {
        // The tool type comes from the family and the version's tool chain; a combination with no
        // tool type gives null.
        CodegenToolType toolType = CodegenToolType.getInstance(isaFamily, codegenToolVersion.toolChain);
        if (toolType == null) {
            return null;
        }

        return getToolDefinitionVersion(codegenToolVersion, CodegenToolDefinition.getInstances(toolType));
    }

    public Version findSupportedCodegenToolVersion(ISAFamily isaFamily, Version codegenToolVersion) {
        return findSupportedToolVersion(codegenToolVersion, internalGetCodegenTools(isaFamily));
    }

    public Version findSupportedCodegenToolVersion(Device device, Version codegenToolVersion) {
        // The version found for the family must also support the device; otherwise null is
        // returned even if a version was found.
        Version toolVersion = findSupportedToolVersion(codegenToolVersion, internalGetCodegenTools(device.getISAFamily()));
        if (toolVersion != null && device.isSupportedBy(toolVersion)) {
            return toolVersion;
        }

        return null;
    }

    @Override
    protected IEclipsePreferences getPreferences() {
        return ProjectCorePlugin.getDefault().getPreferences();
    }

    @Override
    public Set<IPath> getDefaultToolDiscoveryPath() {
        Set<IPath> defaultPath = super.getDefaultToolDiscoveryPath();
        // Adds the codegen directory to the set returned by the base class and returns that same
        // set.
        defaultPath.add(PathManager.INSTANCE.getCodegenDir());
        return defaultPath;
    }

    /**
     * Participants are loaded once from the extension registry; a participant whose class cannot
     * be created is logged and skipped, so the others still run.
     */
    private synchronized List<ICodegenToolDiscoveryParticipant> getParticipants() {
        if (participants == null) {
            participants = new LinkedList<ICodegenToolDiscoveryParticipant>();

            IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.ti.ccstudio.project.core.codegenToolDiscoveryParticipants");
            for (IExtension ext : extp.getExtensions()) {
                for (IConfigurationElement eParticipant : ext.getConfigurationElements()) {
                    try {
                        participants.add((ICodegenToolDiscoveryParticipant) eParticipant.createExecutableExtension("class"));
                    }
                    catch (CoreException cx) {
                        ProjectCorePlugin.log(cx);
                    }
                }
            }
        }

        return participants;
    }
}
