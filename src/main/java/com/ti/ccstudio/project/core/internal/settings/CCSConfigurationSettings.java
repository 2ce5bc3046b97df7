package com.ti.ccstudio.project.core.internal.settings;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The settings a configuration keeps for this plug-in: device, endianness, codegen tool version,
 * output format, linker command file, run-time support library and per-tool additional flags.
 * <p>
 * They are stored in the configuration's tool chain, as the <code>KEY=value</code> entries of its
 * string list option {@link #OPTION_ID}, so they are saved with the project's build settings, read
 * back when the project loads again, and carried by a clone of the configuration. A configuration
 * whose tool chain has no such option has no settings.
 */
public class CCSConfigurationSettings {

    /**
     * Id of the tool chain option holding the settings.
     */
    public static final String OPTION_ID = "com.ti.ccstudio.buildDefinitions.core.SETTINGS"; //$NON-NLS-1$

    /** Version of the settings written by this plug-in. */
    private static final String CURRENT_MBS_VERSION = "1"; //$NON-NLS-1$

    private static final String STG__DEVICE_ID = "DEVICE_ID"; //$NON-NLS-1$
    private static final String STG__ENDIANNESS = "ENDIANNESS"; //$NON-NLS-1$
    private static final String STG__CODEGEN_VERSION = "CODEGEN_VERSION"; //$NON-NLS-1$
    private static final String STG__OUTPUT_FORMAT = "OUTPUT_FORMAT"; //$NON-NLS-1$
    private static final String STG__LINKER_COMMAND_FILE = "LINKER_COMMAND_FILE"; //$NON-NLS-1$
    private static final String STG__RUNTIME_SUPPORT_LIBRARY = "RUNTIME_SUPPORT_LIBRARY"; //$NON-NLS-1$
    private static final String STG__MBS_VERSION = "MBS_VERSION"; //$NON-NLS-1$

    private final IConfiguration configuration;

    /**
     * Creates the settings view of a configuration.
     *
     * @param configuration the configuration; null gives empty settings that store nothing.
     */
    public CCSConfigurationSettings(IConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns the key under which the additional flags of a tool are stored: one key per kind of
     * tool (its root super-class).
     *
     * @param tool the tool.
     * @return the key.
     */
    public static String STG__ADDITIONAL_FLAGS(ITool tool) {
        ITool root = tool != null ? CTIProjectCoreUtils.getRootSuperClass(tool) : null;
        return "ADDITIONAL_FLAGS." + (root != null ? root.getId() : tool != null ? tool.getId() : ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns a stored value.
     *
     * @param key the key.
     * @return the value, or null if none is stored.
     */
    public String get(String key) {
        return read().get(key);
    }

    /**
     * Stores a value; null removes the key.
     *
     * @param key the key.
     * @param value the value, or null.
     */
    public void set(String key, String value) {
        Map<String, String> settings = read();
        if (value == null) {
            if (settings.remove(key) == null) {
                return;
            }
        } else {
            settings.put(key, value);
        }
        write(settings);
    }

    /**
     * Returns the stored device id.
     *
     * @return the id, or null.
     */
    public String getDeviceId() {
        return get(STG__DEVICE_ID);
    }

    /**
     * Stores the device id.
     *
     * @param deviceId the id.
     */
    public void setDeviceId(String deviceId) {
        set(STG__DEVICE_ID, deviceId);
    }

    /**
     * Returns the stored endianness.
     *
     * @return the endianness, or null.
     */
    public ICommonTypes.Endianness getEndianness() {
        String name = get(STG__ENDIANNESS);
        if (name != null) {
            for (ICommonTypes.Endianness e : ICommonTypes.Endianness.values()) {
                if (e.name().equals(name)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Stores the endianness.
     *
     * @param endianness the endianness, or null.
     */
    public void setEndianness(ICommonTypes.Endianness endianness) {
        set(STG__ENDIANNESS, endianness != null ? endianness.name() : null);
    }

    /**
     * Returns the stored codegen tool version.
     *
     * @return the version, or null.
     */
    public Version getCodegenToolVersion() {
        String text = get(STG__CODEGEN_VERSION);
        return text != null ? Version.parse(text) : null;
    }

    /**
     * Stores the codegen tool version.
     *
     * @param version the version, or null.
     */
    public void setCodegenToolVersion(Version version) {
        set(STG__CODEGEN_VERSION, version != null ? version.toString() : null);
    }

    /**
     * Returns the stored output format.
     *
     * @return the format, or null.
     */
    public ICommonTypes.OutputFormat getOutputFormat() {
        String name = get(STG__OUTPUT_FORMAT);
        if (name != null) {
            for (ICommonTypes.OutputFormat f : ICommonTypes.OutputFormat.values()) {
                if (f.name().equals(name)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Stores the output format.
     *
     * @param outputFormat the format, or null.
     */
    public void setOutputFormat(ICommonTypes.OutputFormat outputFormat) {
        set(STG__OUTPUT_FORMAT, outputFormat != null ? outputFormat.name() : null);
    }

    /**
     * Stamps the settings with the settings version of this plug-in.
     */
    public void tagWithCurrentCCSMBSVersion() {
        set(STG__MBS_VERSION, CURRENT_MBS_VERSION);
    }

    /**
     * Returns the stored linker command file, project relative.
     *
     * @return the file, or null if none is stored (the device default applies).
     */
    public IPath getLinkerCommandFile() {
        String path = get(STG__LINKER_COMMAND_FILE);
        return path != null ? Path.fromPortableString(path) : null;
    }

    /**
     * Stores the linker command file.
     *
     * @param linkerCommandFile the project-relative file, or null.
     */
    public void setLinkerCommandFile(IPath linkerCommandFile) {
        set(STG__LINKER_COMMAND_FILE, linkerCommandFile != null ? linkerCommandFile.toPortableString() : null);
    }

    /**
     * Returns the stored run-time support library.
     *
     * @return the library, the empty path for none, or null if nothing is stored.
     */
    public IPath getRuntimeSupportLibrary() {
        String path = get(STG__RUNTIME_SUPPORT_LIBRARY);
        return path != null ? Path.fromPortableString(path) : null;
    }

    /**
     * Stores the run-time support library.
     *
     * @param runtimeSupportLibrary the library, the empty path for none, or null to remove it.
     */
    public void setRuntimeSupportLibrary(IPath runtimeSupportLibrary) {
        set(STG__RUNTIME_SUPPORT_LIBRARY, runtimeSupportLibrary != null ? runtimeSupportLibrary.toPortableString() : null);
    }

    private IOption getOption() {
        IToolChain toolChain = configuration != null ? configuration.getToolChain() : null;
        return toolChain != null ? toolChain.getOptionBySuperClassId(OPTION_ID) : null;
    }

    private Map<String, String> read() {
        Map<String, String> settings = new LinkedHashMap<String, String>();
        IOption option = getOption();
        Object value = option != null ? option.getValue() : null;
        if (value instanceof List<?>) {
            for (Object entry : (List<?>) value) {
                String s = String.valueOf(entry);
                int eq = s.indexOf('=');
                if (eq > 0) {
                    settings.put(s.substring(0, eq), s.substring(eq + 1));
                }
            }
        }
        return settings;
    }

    private void write(Map<String, String> settings) {
        IOption option = getOption();
        if (option == null) {
            ProjectCorePlugin.log(ProjectCorePlugin.createStatus(org.eclipse.core.runtime.IStatus.WARNING, 0,
                    "Configuration '" + (configuration != null ? configuration.getName() : null) //$NON-NLS-1$
                            + "' cannot store settings: its tool chain has no option " + OPTION_ID, null)); //$NON-NLS-1$
            return;
        }
        List<String> entries = new ArrayList<String>();
        for (Map.Entry<String, String> e : settings.entrySet()) {
            entries.add(e.getKey() + '=' + e.getValue());
        }
        try {
            ManagedBuildManager.setOption(configuration, configuration.getToolChain(), option,
                    entries.toArray(new String[entries.size()]));
        } catch (BuildException x) {
            ProjectCorePlugin.log(x);
        }
    }
}
