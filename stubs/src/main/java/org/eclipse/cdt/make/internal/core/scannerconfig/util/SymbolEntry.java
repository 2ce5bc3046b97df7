// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.internal.core.scannerconfig.util.SymbolEntry: plain host, only the members the project uses.
package org.eclipse.cdt.make.internal.core.scannerconfig.util;

/**
 * A discovered preprocessor symbol: name, value, active.
 */
public class SymbolEntry {

    private final String name;
    private final String value;
    private final boolean active;

    public SymbolEntry(String name, String value, boolean active) {
        this.name = name;
        this.value = value;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return value == null ? name : name + "=" + value; //$NON-NLS-1$
    }
}
