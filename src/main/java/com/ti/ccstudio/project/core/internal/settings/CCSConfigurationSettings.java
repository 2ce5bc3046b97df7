package com.ti.ccstudio.project.core.internal.settings;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The settings a configuration keeps for this plug-in, as <code>KEY=value</code> entries of the string list option
 * {@link #OPTION_ID} of its tool chain: saved with the project, read back on load, carried by a configuration clone.
 */
public class CCSConfigurationSettings {

    /** Id of the tool chain option holding the settings. */
    public static final String OPTION_ID = "com.ti.ccstudio.buildDefinitions.core.SETTINGS"; //$NON-NLS-1$

    private final IConfiguration configuration;

    /** Creates the settings view of a configuration (null: empty settings). */
    public CCSConfigurationSettings(IConfiguration configuration) {
        this.configuration = configuration;
    }

    /** @return the key of a tool's additional flags (one per root tool). */
    public static String STG__ADDITIONAL_FLAGS(ITool tool) {
        return "ADDITIONAL_FLAGS." + CTIProjectCoreUtils.getRootSuperClass(tool).getId(); //$NON-NLS-1$
    }

    /** @return the stored value, or null. */
    public String get(String key) {
        return read().get(key);
    }

    /** Stores a value; null removes it. */
    public void set(String key, String value) {
        IOption option = getOption();
        if (option == null) {
            ProjectCorePlugin.log(configuration + ": its tool chain has no option " + OPTION_ID, null); //$NON-NLS-1$
            return;
        }
        Map<String, String> settings = read();
        if (value == null) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
        try {
            ManagedBuildManager.setOption(configuration, configuration.getToolChain(), option,
                    settings.entrySet().stream().map(e -> e.getKey() + '=' + e.getValue()).toArray(String[]::new));
        } catch (BuildException x) {
            ProjectCorePlugin.log(x);
        }
    }

    /** @return the stored device id, or null. */
    public String getDeviceId() {
        return get("DEVICE_ID"); //$NON-NLS-1$
    }

    /** Stores the device id. */
    public void setDeviceId(String deviceId) {
        set("DEVICE_ID", deviceId); //$NON-NLS-1$
    }

    /** @return the stored endianness, or null. */
    public ICommonTypes.Endianness getEndianness() {
        String name = get("ENDIANNESS"); //$NON-NLS-1$
        return name == null ? null : ICommonTypes.Endianness.valueOf(name);
    }

    /** Stores the endianness. */
    public void setEndianness(ICommonTypes.Endianness endianness) {
        set("ENDIANNESS", endianness == null ? null : endianness.name()); //$NON-NLS-1$
    }

    /** @return the stored codegen tool version, or null. */
    public Version getCodegenToolVersion() {
        return Version.parse(get("CODEGEN_VERSION")); //$NON-NLS-1$
    }

    /** Stores the codegen tool version. */
    public void setCodegenToolVersion(Version version) {
        set("CODEGEN_VERSION", version == null ? null : version.toString()); //$NON-NLS-1$
    }

    /** @return the stored output format, or null. */
    public ICommonTypes.OutputFormat getOutputFormat() {
        String name = get("OUTPUT_FORMAT"); //$NON-NLS-1$
        return name == null ? null : ICommonTypes.OutputFormat.valueOf(name);
    }

    /** Stores the output format. */
    public void setOutputFormat(ICommonTypes.OutputFormat outputFormat) {
        set("OUTPUT_FORMAT", outputFormat == null ? null : outputFormat.name()); //$NON-NLS-1$
    }

    /** Stamps the settings with this plug-in's settings version. */
    public void tagWithCurrentCCSMBSVersion() {
        set("MBS_VERSION", "1"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return the stored project-relative linker command file, or null (device default). */
    public IPath getLinkerCommandFile() {
        return getPath("LINKER_COMMAND_FILE"); //$NON-NLS-1$
    }

    /** Stores the project-relative linker command file. */
    public void setLinkerCommandFile(IPath linkerCommandFile) {
        setPath("LINKER_COMMAND_FILE", linkerCommandFile); //$NON-NLS-1$
    }

    /** @return the stored run-time support library (empty: none), or null. */
    public IPath getRuntimeSupportLibrary() {
        return getPath("RUNTIME_SUPPORT_LIBRARY"); //$NON-NLS-1$
    }

    /** Stores the run-time support library. */
    public void setRuntimeSupportLibrary(IPath runtimeSupportLibrary) {
        setPath("RUNTIME_SUPPORT_LIBRARY", runtimeSupportLibrary); //$NON-NLS-1$
    }

    private IPath getPath(String key) {
        String path = get(key);
        return path == null ? null : Path.fromPortableString(path);
    }

    private void setPath(String key, IPath path) {
        set(key, path == null ? null : path.toPortableString());
    }

    private IOption getOption() {
        return configuration == null || configuration.getToolChain() == null ? null
                : configuration.getToolChain().getOptionBySuperClassId(OPTION_ID);
    }

    private Map<String, String> read() {
        Map<String, String> settings = new LinkedHashMap<String, String>();
        IOption option = getOption();
        if (option != null) {
            for (Object entry : (List<?>) option.getValue()) {
                String s = entry.toString();
                int eq = s.indexOf('=');
                settings.put(s.substring(0, Math.max(eq, 0)), s.substring(eq + 1));
            }
        }
        return settings;
    }
}
