// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.internal.core.scannerconfig.util.SymbolEntry (plain host).
package org.eclipse.cdt.make.internal.core.scannerconfig.util;

/** A discovered preprocessor symbol. */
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
}
