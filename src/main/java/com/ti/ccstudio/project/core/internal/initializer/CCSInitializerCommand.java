package com.ti.ccstudio.project.core.internal.initializer;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Accessors of the configuration initializer arguments of this plug-in, in addition to the common
 * ones of {@link CTIInitializerCommand}.
 */
public class CCSInitializerCommand extends CTIInitializerCommand {

    private static final String PREFIX = "com.ti.ccstudio.initializer."; //$NON-NLS-1$

    /** Argument: the {@link Device}. */
    public static final String ARG__DEVICE = PREFIX + "device"; //$NON-NLS-1$
    /** Argument: the linker command file ({@link IPath}, relative to the device's linker command file location). */
    public static final String ARG__LINKER_COMMAND_FILE = PREFIX + "linkerCommandFile"; //$NON-NLS-1$
    /** Argument: the run-time support library ({@link IPath}; empty for none). */
    public static final String ARG__RUNTIME_SUPPORT_LIBRARY = PREFIX + "runtimeSupportLibrary"; //$NON-NLS-1$
    /** Argument: the "create slave projects" set of the project creation tool. */
    public static final String ARG__CREATE_SLAVE_PROJECTS = PREFIX + "createSlaveProjects"; //$NON-NLS-1$
    /** Argument: {@link Boolean} whether the device's default settings are ignored. */
    public static final String ARG__IGNORE_DEFAULT_DEVICE_SETTINGS = PREFIX + "ignoreDefaultDeviceSettings"; //$NON-NLS-1$

    /**
     * Creates an argument map holding the given values; null values are left out. When a device is
     * given, a missing linker command file or run-time support library defaults to the device's
     * (the empty path if it names none), as a new configuration needs both.
     *
     * @param device the device.
     * @param outputType the output type.
     * @param linkerCommandFile the linker command file.
     * @param codegenToolVersion the codegen tool version.
     * @param runtimeSupportLibrary the run-time support library.
     * @return a new mutable map.
     */
    public static Map<String, Object> createArguments(Device device, OutputTypeReference outputType,
            IPath linkerCommandFile, Version codegenToolVersion, IPath runtimeSupportLibrary) {
        Map<String, Object> args = new HashMap<String, Object>();
        if (device != null) {
            setDevice(device, args);
            if (linkerCommandFile == null) {
                linkerCommandFile = device.getDefaultLinkerCommandFile(null);
                if (linkerCommandFile == null) {
                    linkerCommandFile = Path.EMPTY;
                }
            }
            if (runtimeSupportLibrary == null) {
                boolean supportsAutoRts = codegenToolVersion != null
                        && ProjectCoreUtils.supportsAutoRts(device.getISAFamily(), codegenToolVersion);
                Object library = device.getDefaultRuntimeSupportLibrary(null, supportsAutoRts);
                runtimeSupportLibrary = library != null ? Path.fromOSString(library.toString()) : Path.EMPTY;
            }
        }
        if (outputType != null) {
            setOutputType(outputType, args);
        }
        if (linkerCommandFile != null) {
            setLinkerCommandFile(linkerCommandFile, args);
        }
        if (codegenToolVersion != null) {
            setToolVersion(codegenToolVersion, args);
        }
        if (runtimeSupportLibrary != null) {
            setRuntimeSupportLibrary(runtimeSupportLibrary, args);
        }
        return args;
    }

    /**
     * @return the device, or null if absent.
     */
    public static Device getDevice(Map<String, ?> args) {
        Object value = args.get(ARG__DEVICE);
        return value instanceof Device ? (Device) value : null;
    }

    /**
     * Sets the device; null removes it.
     */
    public static void setDevice(Device device, Map<String, Object> args) {
        put(ARG__DEVICE, device, args);
    }

    /**
     * @return the linker command file, or null if absent.
     */
    public static IPath getLinkerCommandFile(Map<String, ?> args) {
        Object value = args.get(ARG__LINKER_COMMAND_FILE);
        return value instanceof IPath ? (IPath) value : null;
    }

    /**
     * Sets the linker command file; null removes it.
     */
    public static void setLinkerCommandFile(IPath linkerCommandFile, Map<String, Object> args) {
        put(ARG__LINKER_COMMAND_FILE, linkerCommandFile, args);
    }

    /**
     * @return the run-time support library (empty for none), or null if absent.
     */
    public static IPath getRuntimeSupportLibrary(Map<String, ?> args) {
        Object value = args.get(ARG__RUNTIME_SUPPORT_LIBRARY);
        return value instanceof IPath ? (IPath) value : null;
    }

    /**
     * Sets the run-time support library; null removes it.
     */
    public static void setRuntimeSupportLibrary(IPath runtimeSupportLibrary, Map<String, Object> args) {
        put(ARG__RUNTIME_SUPPORT_LIBRARY, runtimeSupportLibrary, args);
    }

    /**
     * Sets the "create slave projects" set (copied); null removes it.
     */
    public static void setCreateSlaveProjects(Set<String> createSlaveProjects, Map<String, Object> args) {
        put(ARG__CREATE_SLAVE_PROJECTS,
                createSlaveProjects != null ? new LinkedHashSet<String>(createSlaveProjects) : null, args);
    }

    /**
     * @return whether the device's default settings are ignored; false if absent.
     */
    public static boolean getIgnoreDefaultDeviceSettings(Map<String, ?> args) {
        return Boolean.TRUE.equals(args.get(ARG__IGNORE_DEFAULT_DEVICE_SETTINGS));
    }

    /**
     * Sets whether the device's default settings are ignored.
     */
    public static void setIgnoreDefaultDeviceSettings(boolean ignore, Map<String, Object> args) {
        args.put(ARG__IGNORE_DEFAULT_DEVICE_SETTINGS, Boolean.valueOf(ignore));
    }

    private static void put(String key, Object value, Map<String, Object> args) {
        if (value == null) {
            args.remove(key);
        } else {
            args.put(key, value);
        }
    }
}
