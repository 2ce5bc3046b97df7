/*
 * Answers build-setup questions about one managed-build tool chain, such as its device, ISA
 * family, codegen tool version, output type and tools. The constructor takes the tool chain's
 * parent configuration and builds the settings object and ISA family from it once. The device is
 * looked up only when first needed and then kept. Most queries hand the configuration to
 * ProjectCoreUtils, tool lookups go through the tool chain by superclass id, and getProperty uses
 * the codegen tool discovery singleton to resolve tool descriptors.
 */
package com.ti.ccstudio.project.core.internal.tools;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class CCSToolChainPropertyProvider implements IToolChainPropertyProvider {
    /**
     * Insertion-ordered base tool superclass ids, the same strings the tool getters below pass to
     * getToolsByType; getSupportedToolTypes returns this set instance itself.
     */
    private static final Set<String> SUPPORTED_TOOL_TYPES = new LinkedHashSet<String>();

    static {
        SUPPORTED_TOOL_TYPES.add("com.ti.ccstudio.buildDefinitions.baseCompilerTool");
        SUPPORTED_TOOL_TYPES.add("com.ti.ccstudio.buildDefinitions.baseLinkerTool");
        SUPPORTED_TOOL_TYPES.add("com.ti.ccstudio.buildDefinitions.baseArchiverTool");
        SUPPORTED_TOOL_TYPES.add("com.ti.ccstudio.buildDefinitions.baseHexTool");
    }

    private final IToolChain toolChain;
    private final IConfiguration configuration;
    private final CCSConfigurationSettings settings;
    private final ISAFamily isaFamily;
    /**
     * Not final because it is filled on first use; it stays null while the configuration has no
     * device.
     */
    private Device device;

    public CCSToolChainPropertyProvider(IToolChain toolChain) {
        this.toolChain = toolChain;
        this.configuration = toolChain.getParent();
        this.settings = new CCSConfigurationSettings(configuration);
        this.isaFamily = ProjectCoreUtils.getISAFamily(configuration);
    }

    /**
     * Only a non-null lookup is cached, so a configuration with no device is queried again on
     * every call.
     */
    private Device getDevice() {
        if (device == null) {
            device = ProjectCoreUtils.getDevice(configuration);
        }

        return device;
    }

    @Override
    public CCSConfigurationSettings getConfigurationSettings() {
        return settings;
    }

    /**
     * Resolves four keys and returns null for any other; name must not be null because equals is
     * called on it. The attributes are rebuilt from the configuration on each call, so the tool
     * version always reflects the current settings.
     */
    public Object getProperty(String name) {
        ProjectAttributes context = ProjectAttributes.createFrom(configuration);
        if (name.equals("codegentool")) {
            return CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily, context.toolVersion);
        }

        if (name.equals("codegentool.location")) {
            CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily, context.toolVersion);
            // With no matching descriptor this case falls through to the final return null.
            if (tool != null) {
                return tool.getLocation();
            }
        }

        if (name.equals("codegentool.version")) {
            return context.toolVersion;
        }
        if (name.equals("default.rts.lib")) {
            if (getDevice() == null) {
                return null;
            }

            // Whether automatic runtime library selection applies depends on the ISA family and
            // tool version, and the device uses that flag to pick its default library.
            boolean supportsAutoRts = ProjectCoreUtils.supportsAutoRts(isaFamily, context.toolVersion);
            return getDevice().getDefaultRuntimeSupportLibrary(context, supportsAutoRts);
        }

        return null;
    }

    public boolean isRealDevice() {
        // A missing device counts as not real.
        return getDevice() != null ? getDevice().isReal() : false;
    }

    public ICommonTypes.DeviceFamily getDeviceFamily() {
        return isaFamily != null ? isaFamily.toCommonType() : null;
    }

    public ICommonTypes.DeviceVariant getDeviceVariant() {
        return getDevice() != null ? getDevice().toCommonType() : null;
    }

    public String getDeviceId() {
        return getDevice() != null ? getDevice().getId() : null;
    }

    public String getDevicePartNumber() {
        // The cast is reached only after isReal() is true; no device, or a device that isn't real,
        // gives null.
        return getDevice() != null && getDevice().isReal() ? ((RealDevice) getDevice()).getPartNumber() : null;
    }

    public ICommonTypes.Endianness getEndianness() {
        return ProjectCoreUtils.getEndianness(configuration);
    }

    public Version getToolVersion() {
        return ProjectCoreUtils.getCodegenVersion(configuration);
    }

    public ICommonTypes.ToolChain getToolChain() {
        // The tool chain comes from the codegen version, so a configuration with no version has no
        // tool chain.
        Version codegenToolVersion = ProjectCoreUtils.getCodegenVersion(configuration);
        if (codegenToolVersion == null) {
            return null;
        }

        return codegenToolVersion.toolChain;
    }

    public OutputTypeReference getOutputType() {
        return ProjectCoreUtils.getOutputType(configuration);
    }

    public ICommonTypes.OutputFormat getOutputFormat() {
        return ProjectCoreUtils.getOutputFormat(configuration);
    }

    public Set<String> getSupportedToolTypes() {
        return SUPPORTED_TOOL_TYPES;
    }

    public ITool[] getToolsByType(String type) {
        return toolChain.getToolsBySuperClassId(type);
    }

    public ITool[] getCompilerTools() {
        // Every tool under the base compiler id is returned, unlike the linker, archiver and hex
        // getters, which keep only the first match.
        final List<ITool> tools = new LinkedList<ITool>();
        tools.addAll(Arrays.asList(getToolsByType("com.ti.ccstudio.buildDefinitions.baseCompilerTool")));
        return tools.toArray(new ITool[tools.size()]);
    }

    public ITool getLinkerTool() {
        // Only the first linker tool is used; an empty result gives null.
        ITool[] tools = getToolsByType("com.ti.ccstudio.buildDefinitions.baseLinkerTool");
        if (tools.length == 0) {
            return null;
        }
        return tools[0];
    }

    public ITool getArchiverTool() {
        ITool[] tools = getToolsByType("com.ti.ccstudio.buildDefinitions.baseArchiverTool");
        if (tools.length == 0) {
            return null;
        }
        return tools[0];
    }

    public ITool getHexTool() {
        ITool[] tools = getToolsByType("com.ti.ccstudio.buildDefinitions.baseHexTool");
        if (tools.length == 0) {
            return null;
        }
        return tools[0];
    }

    public IOption getCompilerIncludePathOption(ITool compilerTool) {
        // The option lookups below all delegate to ProjectCoreUtils on the tool passed in.
        return ProjectCoreUtils.getIncludePathOption(compilerTool);
    }

    public IOption getCompilerOptionsFileOption(ITool compilerTool) {
        return ProjectCoreUtils.getCmdFileOption(compilerTool);
    }

    public IOption getLinkerSearchPathOption(ITool linkerTool) {
        return ProjectCoreUtils.getSearchPathOption(linkerTool);
    }

    public IOption getLinkerLibraryOption(ITool linkerTool) {
        return ProjectCoreUtils.getLibraryOption(linkerTool);
    }
}
