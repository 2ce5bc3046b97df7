package com.ti.ccstudio.devicemodel;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.core.PathManager;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A device read from a description <code>&lt;ccs_base&gt;/devices/&lt;id&gt;.properties</code> of the
 * product installation. Keys: id, partNumber (real devices), isa, variant, toolChains, toolVersion.min/max,
 * includeDir and linkerCommandFileDir (relative to ccs_base), linkerCommandFile, and the lists (key.1, key.2, ...)
 * fileToCopy ("path" or "path;exclude"), compilerOptions, linkerOptions, hexOptions, preBuildStep, postBuildStep;
 * rtsLibrary and rtsLibrary.auto (when the tool selects the library itself).
 */
public class Device {

    /** Devices by id, read once per ccs_base directory. */
    private static final Map<IPath, Map<String, Device>> devices = new HashMap<IPath, Map<String, Device>>();

    private final Properties description;

    Device(Properties description) {
        this.description = description;
    }

    /** @return the described device of the current installation with that id, or null. */
    public static synchronized Device getDevice(String id) {
        IPath base = PathManager.INSTANCE.getCCSBaseDir();
        Map<String, Device> byId = devices.get(base);
        if (byId == null) {
            devices.put(base, byId = new HashMap<String, Device>());
            File[] files = base.append("devices").toFile().listFiles((dir, name) -> name.endsWith(".properties")); //$NON-NLS-1$ //$NON-NLS-2$
            for (File file : files != null ? files : new File[0]) {
                Properties p = new Properties();
                try (InputStream in = new FileInputStream(file)) {
                    p.load(in);
                } catch (IOException x) {
                    continue;
                }
                byId.put(p.getProperty("id"), p.getProperty("partNumber") != null ? new RealDevice(p) : new Device(p)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return byId.get(id);
    }

    String get(String key) {
        String value = description.getProperty(key);
        return value == null || value.isBlank() ? null : value.trim();
    }

    /** @return the list key.1, key.2, ... or null if key.1 is absent. */
    private List<String> getList(String key) {
        List<String> values = new ArrayList<String>();
        for (int i = 1; get(key + '.' + i) != null; i++) {
            values.add(get(key + '.' + i));
        }
        return values.isEmpty() ? null : values;
    }

    private IPath getBaseDir(String key) {
        String dir = get(key);
        return dir == null ? null : PathManager.INSTANCE.getCCSBaseDir().append(dir);
    }

    /** @return the device id. */
    public String getId() {
        return get("id"); //$NON-NLS-1$
    }

    /** @return the ISA family. */
    public ISAFamily getISAFamily() {
        return ISAFamily.getInstance(get("isa")); //$NON-NLS-1$
    }

    /** @return true for a {@link RealDevice}. */
    public boolean isReal() {
        return false;
    }

    /** @return the CPU variant constant named by the description, or null. */
    public ICommonTypes.DeviceVariant toCommonType() {
        for (ICommonTypes.DeviceVariant v : ICommonTypes.DeviceVariant.values()) {
            if (v.name().equals(get("variant"))) { //$NON-NLS-1$
                return v;
            }
        }
        return null;
    }

    /** @return whether a codegen tool of that version (and tool chain) supports the device. */
    public boolean isSupportedBy(Version toolVersion) {
        String chains = get("toolChains"); //$NON-NLS-1$
        Version min = Version.parse(get("toolVersion.min")); //$NON-NLS-1$
        Version max = Version.parse(get("toolVersion.max")); //$NON-NLS-1$
        return toolVersion != null
                && (chains == null || Arrays.asList(chains.split(",")).contains(toolVersion.toolChain.name())) //$NON-NLS-1$
                && (min == null || !toolVersion.isOlderThan(min)) && (max == null || !max.isOlderThan(toolVersion));
    }

    /** @return the directory linker command file paths resolve against (a description value "${CG_TOOL_ROOT}/..." against the tool). */
    public IPath getLinkerCommandFileLocation(ProjectAttributes context, CodegenToolDescriptor tool) {
        String dir = get("linkerCommandFileDir"); //$NON-NLS-1$
        if (dir != null && dir.startsWith("${CG_TOOL_ROOT}")) { //$NON-NLS-1$
            return tool == null ? null : tool.getLocation().append(dir.substring("${CG_TOOL_ROOT}".length())); //$NON-NLS-1$
        }
        return dir != null ? getBaseDir("linkerCommandFileDir") : getIncludeLocation(context); //$NON-NLS-1$
    }

    /** @return the directory the files to copy resolve against. */
    public IPath getIncludeLocation(ProjectAttributes context) {
        return getBaseDir("includeDir"); //$NON-NLS-1$
    }

    /** @return the files to copy into a project, never null. */
    public Set<ACPUProperties.FileToCopyDirective> getFilesToCopyDirective(ProjectAttributes context) {
        Set<ACPUProperties.FileToCopyDirective> files = new LinkedHashSet<ACPUProperties.FileToCopyDirective>();
        List<String> entries = getList("fileToCopy"); //$NON-NLS-1$
        for (String entry : entries != null ? entries : new ArrayList<String>()) {
            String[] parts = entry.split(";"); //$NON-NLS-1$
            files.add(new ACPUProperties.FileToCopyDirective(Path.fromPortableString(parts[0].trim()),
                    parts.length > 1 && "exclude".equals(parts[1].trim()))); //$NON-NLS-1$
        }
        return files;
    }

    /** @return the pre-build steps, or null if none are described. */
    public List<String> getPreBuildSteps(ProjectAttributes context) {
        return getList("preBuildStep"); //$NON-NLS-1$
    }

    /** @return the post-build steps, or null if none are described. */
    public List<String> getPostBuildSteps(ProjectAttributes context) {
        return getList("postBuildStep"); //$NON-NLS-1$
    }

    /** @return the default linker command file, relative to its location, or null. */
    public IPath getDefaultLinkerCommandFile(ProjectAttributes context) {
        String file = get("linkerCommandFile"); //$NON-NLS-1$
        return file == null ? null : Path.fromPortableString(file);
    }

    /** @return the compiler option lines, or null. */
    public List<String> getDefaultCompilerBuildOptions(IConfiguration configuration) {
        return getList("compilerOptions"); //$NON-NLS-1$
    }

    /** @return the linker option lines, or null. */
    public List<String> getDefaultLinkerBuildOptions(IConfiguration configuration) {
        return getList("linkerOptions"); //$NON-NLS-1$
    }

    /** @return the hex utility option lines, or null. */
    public List<String> getDefaultHexBuildOptions(IConfiguration configuration) {
        return getList("hexOptions"); //$NON-NLS-1$
    }

    /** @return the default run-time support library name (the auto-selecting one if the tool supports it), or null. */
    public Object getDefaultRuntimeSupportLibrary(ProjectAttributes context, boolean supportsAutoRts) {
        String auto = get("rtsLibrary.auto"); //$NON-NLS-1$
        return supportsAutoRts && auto != null ? auto : get("rtsLibrary"); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return getId();
    }
}
