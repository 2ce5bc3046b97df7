// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IOption: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build option of a tool or tool chain.
 */
public interface IOption extends IBuildObject {

    int BOOLEAN = 0;
    int ENUMERATED = 1;
    int STRING = 2;
    int STRING_LIST = 3;
    int INCLUDE_PATH = 4;
    int PREPROCESSOR_SYMBOLS = 5;
    int LIBRARIES = 6;
    int OBJECTS = 7;
    int INCLUDE_FILES = 8;
    int LIBRARY_PATHS = 9;
    int LIBRARY_FILES = 10;
    int MACRO_FILES = 11;

    /** @return the holder the option belongs to */
    IHoldsOptions getOptionHolder();

    /** @return the holder as a build object */
    IBuildObject getParent();

    /** @return the option this one derives from, or <code>null</code> */
    IOption getSuperClass();

    /** @return whether it belongs to the build definitions */
    boolean isExtensionElement();

    /**
     * @return the value: a Boolean, a String (the enumerated value id for an enumerated option)
     *         or a List of String for the list types; never <code>null</code> for a known type
     */
    Object getValue();

    /** @return the value given by the build definitions (the default) */
    Object getDefaultValue();

    /** @return the command (flag) of the option */
    String getCommand();

    /** @return the command of a boolean option when it is false */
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

    String[] getStringListValue() throws BuildException;

    /** @return the declared value type (one of the constants) */
    int getValueType() throws BuildException;

    /** @return {@link #BOOLEAN}, {@link #ENUMERATED}, {@link #STRING} or {@link #STRING_LIST} */
    int getBasicValueType() throws BuildException;

    /** @return the category id, or <code>null</code> */
    String getCategoryId();
}
