// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.cdtvariables.ICdtVariable (plain host).
package org.eclipse.cdt.core.cdtvariables;

/** A build variable (macro). */
public interface ICdtVariable {

    int VALUE_TEXT = 1;
    int VALUE_PATH_FILE = 3;
    int VALUE_PATH_DIR = 5;
    int VALUE_PATH_ANY = 7;

    String getName();

    int getValueType();

    String getStringValue() throws CdtVariableException;
}
