package com.ti.common.project.core;

/** The kinds of build output (shared instances). */
public final class OutputType {

    /** An executable program. */
    public static final OutputType EXECUTABLE = new OutputType("executable"); //$NON-NLS-1$

    /** A static library (archive). */
    public static final OutputType STATIC_LIBRARY = new OutputType("staticLibrary"); //$NON-NLS-1$

    private final String id;

    private OutputType(String id) {
        this.id = id;
    }

    /** @return <code>true</code> if this type is the given type or derives from it. */
    public boolean isSubTypeOf(OutputType type) {
        return this == type;
    }

    @Override
    public String toString() {
        return id;
    }
}
