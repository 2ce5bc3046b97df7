package com.ti.common.project.core;

/** A reference to a shared {@link OutputType}, as kept with a configuration or given to an initializer. */
public final class OutputTypeReference {

    private final OutputType reference;

    public OutputTypeReference(OutputType reference) {
        this.reference = reference;
    }

    /** @return The referenced output type. */
    public OutputType getReference() {
        return reference;
    }

    /** @return <code>true</code> if the referenced type is the given type or derives from it. */
    public boolean isSubTypeOf(OutputType type) {
        return reference.isSubTypeOf(type);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OutputTypeReference && ((OutputTypeReference) obj).reference == reference;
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
