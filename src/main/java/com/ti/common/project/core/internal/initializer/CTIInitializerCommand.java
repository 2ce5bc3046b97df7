package com.ti.common.project.core.internal.initializer;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;

import java.util.Map;

/**
 * Static accessors of the arguments of a configuration initializer
 * ({@link AConfigurationInitializer}) that are common to all tool chains. The arguments are kept in
 * a map; an absent argument reads as <code>null</code>.
 */
public class CTIInitializerCommand {

    /** Key of the code generation tool version argument ({@link Version}). */
    public static final String ARG__TOOL_VERSION = "com.ti.common.initializer.toolVersion"; //$NON-NLS-1$

    /** Key of the output type argument ({@link OutputTypeReference}). */
    public static final String ARG__OUTPUT_TYPE = "com.ti.common.initializer.outputType"; //$NON-NLS-1$

    /** Key of the endianness argument ({@link ICommonTypes.Endianness}). */
    public static final String ARG__ENDIANNESS = "com.ti.common.initializer.endianness"; //$NON-NLS-1$

    /** Key of the output format argument ({@link ICommonTypes.OutputFormat}). */
    public static final String ARG__OUTPUT_FORMAT = "com.ti.common.initializer.outputFormat"; //$NON-NLS-1$

    /** Only sub-classes add accessors; all members are static. */
    protected CTIInitializerCommand() {
    }

    /** @return The code generation tool version, or <code>null</code> if absent. */
    public static Version getToolVersion(Map<String, ?> args) {
        return get(args, ARG__TOOL_VERSION, Version.class);
    }

    /** @param toolVersion The code generation tool version; <code>null</code> removes the argument. */
    public static void setToolVersion(Version toolVersion, Map<String, Object> args) {
        set(args, ARG__TOOL_VERSION, toolVersion);
    }

    /** @return The output type, or <code>null</code> if absent. */
    public static OutputTypeReference getOutputType(Map<String, ?> args) {
        return get(args, ARG__OUTPUT_TYPE, OutputTypeReference.class);
    }

    /** @param outputType The output type; <code>null</code> removes the argument. */
    public static void setOutputType(OutputTypeReference outputType, Map<String, Object> args) {
        set(args, ARG__OUTPUT_TYPE, outputType);
    }

    /** @return The endianness, or <code>null</code> if absent. */
    public static ICommonTypes.Endianness getEndianness(Map<String, ?> args) {
        return get(args, ARG__ENDIANNESS, ICommonTypes.Endianness.class);
    }

    /** @param endianness The endianness; <code>null</code> removes the argument. */
    public static void setEndianness(ICommonTypes.Endianness endianness, Map<String, Object> args) {
        set(args, ARG__ENDIANNESS, endianness);
    }

    /** @return The output format, or <code>null</code> if absent. */
    public static ICommonTypes.OutputFormat getOutputFormat(Map<String, ?> args) {
        return get(args, ARG__OUTPUT_FORMAT, ICommonTypes.OutputFormat.class);
    }

    /** @param outputFormat The output format; <code>null</code> removes the argument. */
    public static void setOutputFormat(ICommonTypes.OutputFormat outputFormat, Map<String, Object> args) {
        set(args, ARG__OUTPUT_FORMAT, outputFormat);
    }

    /**
     * Reads an argument of the given type.
     *
     * @param args The initializer arguments, may be <code>null</code>.
     * @return The argument, or <code>null</code> if absent or of another type.
     */
    protected static <T> T get(Map<String, ?> args, String key, Class<T> type) {
        if (args == null) {
            return null;
        }
        Object value = args.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** Writes an argument; <code>null</code> removes it. */
    protected static void set(Map<String, Object> args, String key, Object value) {
        if (value == null) {
            args.remove(key);
        } else {
            args.put(key, value);
        }
    }
}
