package com.ti.common.project.core.internal.initializer;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;

import java.util.Map;

/** Static accessors of the common initializer arguments (absent ones read <code>null</code>). */
public class CTIInitializerCommand {

    protected CTIInitializerCommand() {
    }

    /** @return The code generation tool version. */
    public static Version getToolVersion(Map<String, ?> args) {
        return get(args, "toolVersion", Version.class); //$NON-NLS-1$
    }

    /** Sets the code generation tool version. */
    public static void setToolVersion(Version toolVersion, Map<String, Object> args) {
        set(args, "toolVersion", toolVersion); //$NON-NLS-1$
    }

    /** @return The output type. */
    public static OutputTypeReference getOutputType(Map<String, ?> args) {
        return get(args, "outputType", OutputTypeReference.class); //$NON-NLS-1$
    }

    /** Sets the output type. */
    public static void setOutputType(OutputTypeReference outputType, Map<String, Object> args) {
        set(args, "outputType", outputType); //$NON-NLS-1$
    }

    /** @return The endianness. */
    public static ICommonTypes.Endianness getEndianness(Map<String, ?> args) {
        return get(args, "endianness", ICommonTypes.Endianness.class); //$NON-NLS-1$
    }

    /** Sets the endianness. */
    public static void setEndianness(ICommonTypes.Endianness endianness, Map<String, Object> args) {
        set(args, "endianness", endianness); //$NON-NLS-1$
    }

    /** @return The output format. */
    public static ICommonTypes.OutputFormat getOutputFormat(Map<String, ?> args) {
        return get(args, "outputFormat", ICommonTypes.OutputFormat.class); //$NON-NLS-1$
    }

    /** Sets the output format. */
    public static void setOutputFormat(ICommonTypes.OutputFormat outputFormat, Map<String, Object> args) {
        set(args, "outputFormat", outputFormat); //$NON-NLS-1$
    }

    /** @return The argument of that key if of the type, else <code>null</code>. */
    protected static <T> T get(Map<String, ?> args, String key, Class<T> type) {
        Object value = args == null ? null : args.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** Sets an argument (<code>null</code> removes it). */
    protected static void set(Map<String, Object> args, String key, Object value) {
        if (value == null) {
            args.remove(key);
        } else {
            args.put(key, value);
        }
    }
}
