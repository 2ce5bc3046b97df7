package com.ti.common.project.core;

/**
 * A reference to one of the shared {@link OutputType}s, as kept with a project configuration or
 * passed to a configuration initializer.
 */
public final class OutputTypeReference {

    private final OutputType reference;

    /**
     * Creates a reference to the given output type.
     *
     * @param reference The output type; must not be <code>null</code>.
     */
    public OutputTypeReference(OutputType reference) {
        if (reference == null) {
            throw new IllegalArgumentException("reference"); //$NON-NLS-1$
        }
        this.reference = reference;
    }

    /** @return The referenced output type. */
    public OutputType getReference() {
        return reference;
    }

    /**
     * Tells whether the referenced type is the given type or one of its sub-types.
     *
     * @return <code>true</code> if the referenced type is the given type or derives from it.
     */
    public boolean isSubTypeOf(OutputType type) {
        return reference.isSubTypeOf(type);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof OutputTypeReference) && ((OutputTypeReference) obj).reference == reference;
    }

    @Override
    public int hashCode() {
        return reference.hashCode();
    }

    @Override
    public String toString() {
        return reference.toString();
    }
}
