// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.cdtvariables.ICdtVariable: plain host, only the members the project uses.
package org.eclipse.cdt.core.cdtvariables;

/**
 * A build variable (macro): name, value type and value.
 */
public interface ICdtVariable {

    int VALUE_TEXT = 1;
    int VALUE_TEXT_LIST = 2;
    int VALUE_PATH_FILE = 3;
    int VALUE_PATH_FILE_LIST = 4;
    int VALUE_PATH_DIR = 5;
    int VALUE_PATH_DIR_LIST = 6;
    int VALUE_PATH_ANY = 7;
    int VALUE_PATH_ANY_LIST = 8;

    String getName();

    int getValueType();

    /** @return the value; a list value's entries joined by the path separator */
    String getStringValue() throws CdtVariableException;

    /** @return the value as a list (a one-entry list for a text value) */
    String[] getStringListValue() throws CdtVariableException;
}
