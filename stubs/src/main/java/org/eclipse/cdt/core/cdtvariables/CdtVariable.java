// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.cdtvariables.CdtVariable: plain host, only the members the project uses.
package org.eclipse.cdt.core.cdtvariables;

import java.io.File;

/**
 * A plain build variable.
 */
public class CdtVariable implements ICdtVariable {

    protected String fName;
    protected int fType;
    protected String fStringValue;
    protected String[] fStringListValue;

    public CdtVariable(String name, int type, String value) {
        fName = name;
        fType = type;
        fStringValue = value;
    }

    public CdtVariable(String name, int type, String[] value) {
        fName = name;
        fType = type;
        fStringListValue = value;
    }

    public CdtVariable(ICdtVariable var) throws CdtVariableException {
        fName = var.getName();
        fType = var.getValueType();
        if (isListType(fType))
            fStringListValue = var.getStringListValue();
        else
            fStringValue = var.getStringValue();
    }

    /** @return whether the type is one of the list types */
    public static boolean isListType(int type) {
        return type == VALUE_TEXT_LIST || type == VALUE_PATH_FILE_LIST || type == VALUE_PATH_DIR_LIST
                || type == VALUE_PATH_ANY_LIST;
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
    public String getStringValue() throws CdtVariableException {
        if (fStringValue == null && fStringListValue != null)
            return String.join(File.pathSeparator, fStringListValue);
        return fStringValue;
    }

    @Override
    public String[] getStringListValue() throws CdtVariableException {
        if (fStringListValue == null && fStringValue != null)
            return new String[] { fStringValue };
        return fStringListValue;
    }

    @Override
    public String toString() {
        return fName + "=" + (fStringValue != null ? fStringValue : java.util.Arrays.toString(fStringListValue)); //$NON-NLS-1$
    }
}
