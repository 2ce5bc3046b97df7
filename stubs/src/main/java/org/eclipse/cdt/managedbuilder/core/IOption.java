// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IOption (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** An option of a tool or tool chain. */
public interface IOption extends IBuildObject {

    int BOOLEAN = 0;
    int ENUMERATED = 1;
    int STRING = 2;
    int STRING_LIST = 3;

    IHoldsOptions getOptionHolder();

    IOption getSuperClass();

    /** @return Boolean, String (an enumerated option's value id) or a new List of String; never <code>null</code> */
    Object getValue();

    /** @return the command, "" when none */
    String getCommand();

    /** @return the command of a false boolean option, "" when none */
    String getCommandFalse();

    /** @return the command of the enumerated value with this id */
    String getCommand(String id) throws BuildException;

    /** @return the command of the enumerated value with this id, "" when unknown */
    String getEnumCommand(String id) throws BuildException;

    /** @return the name of the enumerated value with this id, "" when unknown */
    String getEnumName(String id) throws BuildException;

    /** @return the id of the enumerated value with this name, or <code>null</code> */
    String getEnumeratedId(String name) throws BuildException;

    /** @return the names of the enumerated values */
    String[] getApplicableValues();

    boolean getBooleanValue() throws BuildException;

    String getStringValue() throws BuildException;

    /** @return the declared type: the constants, or 4..11 for includePath, definedSymbols, libs, userObjs, includeFiles, libPaths, libFiles, symbolFiles */
    int getValueType() throws BuildException;

    /** @return the own or inherited <code>applicabilityCalculator</code>, or <code>null</code> */
    IOptionApplicability getApplicabilityCalculator();
}
