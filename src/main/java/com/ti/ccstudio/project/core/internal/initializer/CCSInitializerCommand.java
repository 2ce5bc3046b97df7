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
 * Accessors of this plug-in's configuration initializer arguments (keys com.ti.ccstudio.initializer.*).
 */
public class CCSInitializerCommand extends CTIInitializerCommand {

    private static final String DEVICE = "com.ti.ccstudio.initializer.device"; //$NON-NLS-1$
    private static final String LINKER_COMMAND_FILE = "com.ti.ccstudio.initializer.linkerCommandFile"; //$NON-NLS-1$
    private static final String RUNTIME_SUPPORT_LIBRARY = "com.ti.ccstudio.initializer.runtimeSupportLibrary"; //$NON-NLS-1$
    private static final String CREATE_SLAVE_PROJECTS = "com.ti.ccstudio.initializer.createSlaveProjects"; //$NON-NLS-1$
    private static final String IGNORE_DEFAULT_DEVICE_SETTINGS = "com.ti.ccstudio.initializer.ignoreDefaultDeviceSettings"; //$NON-NLS-1$

    /**
     * @return new arguments holding the non-null values; with a device, a missing linker command file or run-time
     *         library defaults to the device's (empty path if it names none), as a new configuration needs both.
     */
    public static Map<String, Object> createArguments(Device device, OutputTypeReference outputType,
            IPath linkerCommandFile, Version codegenToolVersion, IPath runtimeSupportLibrary) {
        Map<String, Object> args = new HashMap<String, Object>();
        if (device != null) {
            IPath lcf = device.getDefaultLinkerCommandFile(null);
            Object rts = device.getDefaultRuntimeSupportLibrary(null,
                    ProjectCoreUtils.supportsAutoRts(device.getISAFamily(), codegenToolVersion));
            linkerCommandFile = linkerCommandFile != null ? linkerCommandFile : lcf != null ? lcf : Path.EMPTY;
            runtimeSupportLibrary = runtimeSupportLibrary != null ? runtimeSupportLibrary
                    : rts != null ? Path.fromOSString(rts.toString()) : Path.EMPTY;
        }
        setDevice(device, args);
        setOutputType(outputType, args);
        setLinkerCommandFile(linkerCommandFile, args);
        setToolVersion(codegenToolVersion, args);
        setRuntimeSupportLibrary(runtimeSupportLibrary, args);
        return args;
    }

    /** @return the device, or null. */
    public static Device getDevice(Map<String, ?> args) {
        return get(args, DEVICE, Device.class);
    }

    /** Sets the device (null removes it). */
    public static void setDevice(Device device, Map<String, Object> args) {
        set(args, DEVICE, device);
    }

    /** @return the linker command file, or null. */
    public static IPath getLinkerCommandFile(Map<String, ?> args) {
        return get(args, LINKER_COMMAND_FILE, IPath.class);
    }

    /** Sets the linker command file (null removes it). */
    public static void setLinkerCommandFile(IPath linkerCommandFile, Map<String, Object> args) {
        set(args, LINKER_COMMAND_FILE, linkerCommandFile);
    }

    /** @return the run-time support library (empty: none), or null. */
    public static IPath getRuntimeSupportLibrary(Map<String, ?> args) {
        return get(args, RUNTIME_SUPPORT_LIBRARY, IPath.class);
    }

    /** Sets the run-time support library (null removes it). */
    public static void setRuntimeSupportLibrary(IPath runtimeSupportLibrary, Map<String, Object> args) {
        set(args, RUNTIME_SUPPORT_LIBRARY, runtimeSupportLibrary);
    }

    /** Sets the "create slave projects" argument (a copy; null removes it). */
    public static void setCreateSlaveProjects(Set<String> createSlaveProjects, Map<String, Object> args) {
        set(args, CREATE_SLAVE_PROJECTS, createSlaveProjects == null ? null : new LinkedHashSet<String>(createSlaveProjects));
    }

    /** Sets whether the device's default settings are ignored. */
    public static void setIgnoreDefaultDeviceSettings(boolean ignore, Map<String, Object> args) {
        set(args, IGNORE_DEFAULT_DEVICE_SETTINGS, Boolean.valueOf(ignore));
    }
}
