// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.cdtvariables.CdtVariable (plain host).
package org.eclipse.cdt.core.cdtvariables;

/** A plain build variable. */
public class CdtVariable implements ICdtVariable {

    protected final String fName;
    protected final int fType;
    protected final String fValue;

    public CdtVariable(String name, int type, String value) {
        fName = name;
        fType = type;
        fValue = value;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public int getValueType() {
        return fType;
    }

    @Override
    public String getStringValue() {
        return fValue;
    }
}
