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
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A device read from a device description of the product installation. Descriptions are the
 * <code>*.properties</code> files in <code>&lt;ccs_base&gt;/devices</code>; keys:
 * <ul>
 * <li><code>id</code>, <code>partNumber</code> (a real device has one), <code>isa</code>, <code>variant</code></li>
 * <li><code>toolChains</code> (comma separated, e.g. TI), <code>toolVersion.min</code>, <code>toolVersion.max</code>
 * (the supported codegen tool versions, bounds included)</li>
 * <li><code>includeDir</code>, <code>linkerCommandFileDir</code> (relative to ccs_base), <code>linkerCommandFile</code></li>
 * <li><code>fileToCopy.N</code> (<code>path</code> or <code>path;exclude</code>, relative to includeDir)</li>
 * <li><code>compilerOptions.N</code>, <code>linkerOptions.N</code>, <code>hexOptions.N</code> (option lines)</li>
 * <li><code>preBuildStep.N</code>, <code>postBuildStep.N</code></li>
 * <li><code>rtsLibrary</code>, <code>rtsLibrary.auto</code> (used when the tool selects the library itself)</li>
 * </ul>
 */
public class Device extends ACPUProperties {

    /** Descriptions read, by ccs_base directory, then by device id. */
    private static final Map<IPath, Map<String, Device>> devicesByBaseDir = new LinkedHashMap<IPath, Map<String, Device>>();

    private final String id;

    /**
     * Creates a device from its description.
     *
     * @param description the device description.
     */
    protected Device(Properties description) {
        super(description);
        this.id = trimToNull(description.getProperty("id")); //$NON-NLS-1$
    }

    /**
     * Returns the device with the given id from the descriptions of the current product
     * installation. Descriptions are read once per installation directory.
     *
     * @param id the device id.
     * @return the device, or null if there is no description for it.
     */
    public static Device getDevice(String id) {
        if (id == null) {
            return null;
        }
        return getDevices().get(id);
    }

    /**
     * Returns all described devices of the current product installation, by id.
     */
    private static synchronized Map<String, Device> getDevices() {
        IPath baseDir = PathManager.INSTANCE.getCCSBaseDir();
        Map<String, Device> devices = devicesByBaseDir.get(baseDir);
        if (devices == null) {
            devices = new LinkedHashMap<String, Device>();
            File[] files = baseDir.isEmpty() ? null : baseDir.append("devices").toFile().listFiles(); //$NON-NLS-1$
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith(".properties")) { //$NON-NLS-1$
                        Device device = load(file);
                        if (device != null && device.getId() != null) {
                            devices.put(device.getId(), device);
                        }
                    }
                }
            }
            devicesByBaseDir.put(baseDir, devices);
        }
        return devices;
    }

    private static Device load(File file) {
        Properties description = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            description.load(in);
        } catch (IOException x) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException x) {
                }
            }
        }
        return trimToNull(description.getProperty("partNumber")) != null //$NON-NLS-1$
                ? new RealDevice(description) : new Device(description);
    }

    /**
     * Returns the device id, stored as the configuration's device id.
     *
     * @return the id.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns whether this is a real device (a {@link RealDevice} with a part number).
     *
     * @return false for a plain device.
     */
    public boolean isReal() {
        return false;
    }

    /**
     * Returns the CPU variant as common type.
     *
     * @return the variant constant named by the description, or null if there is none.
     */
    public ICommonTypes.DeviceVariant toCommonType() {
        String variant = getVariant();
        if (variant != null) {
            for (ICommonTypes.DeviceVariant v : ICommonTypes.DeviceVariant.values()) {
                if (v.name().equals(variant)) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Returns whether a codegen tool of the given version supports this device: its tool chain is
     * one the description names and the version lies within the supported bounds.
     *
     * @param toolVersion the codegen tool version.
     * @return true if supported.
     */
    public boolean isSupportedBy(Version toolVersion) {
        if (toolVersion == null) {
            return false;
        }
        String toolChains = trimToNull(description.getProperty("toolChains")); //$NON-NLS-1$
        if (toolChains != null && toolVersion.toolChain != null
                && !Arrays.asList(toolChains.split("\\s*,\\s*")).contains(toolVersion.toolChain.name())) { //$NON-NLS-1$
            return false;
        }
        Version min = Version.parse(trimToNull(description.getProperty("toolVersion.min"))); //$NON-NLS-1$
        if (min != null && toolVersion.isOlderThan(min)) {
            return false;
        }
        Version max = Version.parse(trimToNull(description.getProperty("toolVersion.max"))); //$NON-NLS-1$
        if (max != null && max.isOlderThan(toolVersion)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the directory that the device's linker command file paths resolve against; it is
     * also the root below which imported linker command files keep their relative path.
     *
     * @param context the project attributes.
     * @param tool the codegen tool in use; a directory given as <code>${CG_TOOL_ROOT}/...</code> in
     *            the description resolves against its location.
     * @return the absolute directory, or null if unknown.
     */
    public IPath getLinkerCommandFileLocation(ProjectAttributes context, CodegenToolDescriptor tool) {
        String dir = trimToNull(description.getProperty("linkerCommandFileDir")); //$NON-NLS-1$
        String toolRootRef = "${CG_TOOL_ROOT}"; //$NON-NLS-1$
        if (dir != null && dir.startsWith(toolRootRef)) {
            if (tool == null || tool.getLocation() == null) {
                return null;
            }
            return tool.getLocation().append(dir.substring(toolRootRef.length()));
        }
        IPath location = getBaseRelativeDirectory("linkerCommandFileDir"); //$NON-NLS-1$
        return location != null ? location : getIncludeLocation(context);
    }

    /**
     * Returns the directory that the device's files to copy resolve against.
     *
     * @param context the project attributes.
     * @return the absolute directory, or null if unknown.
     */
    public IPath getIncludeLocation(ProjectAttributes context) {
        return getBaseRelativeDirectory("includeDir"); //$NON-NLS-1$
    }

    /**
     * Returns the files to copy into a project for this device.
     *
     * @param context the project attributes.
     * @return the directives, never null.
     */
    public Set<ACPUProperties.FileToCopyDirective> getFilesToCopyDirective(ProjectAttributes context) {
        return getFilesToCopy();
    }

    /**
     * Returns the pre-build steps of the device.
     *
     * @param context the project attributes.
     * @return the steps, or null if the description has none (the configuration's step is kept).
     */
    public List<String> getPreBuildSteps(ProjectAttributes context) {
        return hasList("preBuildStep") ? getList("preBuildStep") : null; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the post-build steps of the device.
     *
     * @param context the project attributes.
     * @return the steps, or null if the description has none (the configuration's step is kept).
     */
    public List<String> getPostBuildSteps(ProjectAttributes context) {
        return hasList("postBuildStep") ? getList("postBuildStep") : null; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the device's default linker command file, relative to the linker command file
     * location.
     *
     * @param context the project attributes.
     * @return the file, or null if the device has none.
     */
    public IPath getDefaultLinkerCommandFile(ProjectAttributes context) {
        String file = trimToNull(description.getProperty("linkerCommandFile")); //$NON-NLS-1$
        return file != null ? Path.fromPortableString(file) : null;
    }

    /**
     * Returns the device's compiler option lines.
     *
     * @param configuration the configuration the options are for.
     * @return the lines, or null if there are none.
     */
    public List<String> getDefaultCompilerBuildOptions(IConfiguration configuration) {
        return getOptionLines("compilerOptions"); //$NON-NLS-1$
    }

    /**
     * Returns the device's linker option lines.
     *
     * @param configuration the configuration the options are for.
     * @return the lines, or null if there are none.
     */
    public List<String> getDefaultLinkerBuildOptions(IConfiguration configuration) {
        return getOptionLines("linkerOptions"); //$NON-NLS-1$
    }

    /**
     * Returns the device's hex utility option lines.
     *
     * @param configuration the configuration the options are for.
     * @return the lines, or null if there are none.
     */
    public List<String> getDefaultHexBuildOptions(IConfiguration configuration) {
        return getOptionLines("hexOptions"); //$NON-NLS-1$
    }

    private List<String> getOptionLines(String key) {
        List<String> lines = getList(key);
        return lines.isEmpty() ? null : Collections.unmodifiableList(lines);
    }

    /**
     * Returns the device's default run-time support library.
     *
     * @param context the project attributes.
     * @param supportsAutoRts whether the codegen tool selects the library itself; the description's
     *            <code>rtsLibrary.auto</code> is then preferred.
     * @return the library name, or null if the description names none.
     */
    public Object getDefaultRuntimeSupportLibrary(ProjectAttributes context, boolean supportsAutoRts) {
        String auto = trimToNull(description.getProperty("rtsLibrary.auto")); //$NON-NLS-1$
        if (supportsAutoRts && auto != null) {
            return auto;
        }
        return trimToNull(description.getProperty("rtsLibrary")); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return id;
    }
}
