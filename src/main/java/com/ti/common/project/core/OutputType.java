package com.ti.common.project.core;

/** The kinds of build output, a hierarchy of shared instances. */
public final class OutputType {

    /** Any build output. */
    public static final OutputType ANY = new OutputType("any", null); //$NON-NLS-1$

    /** An executable program. */
    public static final OutputType EXECUTABLE = new OutputType("executable", ANY); //$NON-NLS-1$

    /** A library. */
    public static final OutputType LIBRARY = new OutputType("library", ANY); //$NON-NLS-1$

    /** A static library (archive). */
    public static final OutputType STATIC_LIBRARY = new OutputType("staticLibrary", LIBRARY); //$NON-NLS-1$

    private final String id;
    private final OutputType superType;

    private OutputType(String id, OutputType superType) {
        this.id = id;
        this.superType = superType;
    }

    /** @return <code>true</code> if this type is the given type or derives from it. */
    public boolean isSubTypeOf(OutputType type) {
        return this == type || (superType != null && superType.isSubTypeOf(type));
    }

    @Override
    public String toString() {
        return id;
    }
}
