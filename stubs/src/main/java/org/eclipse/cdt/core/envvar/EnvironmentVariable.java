// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.envvar.EnvironmentVariable: plain host, only the members the project uses.
package org.eclipse.cdt.core.envvar;

import java.io.File;

/**
 * A plain build environment variable.
 */
public class EnvironmentVariable implements IEnvironmentVariable {

    protected String fName;
    protected String fValue;
    protected int fOperation = ENVVAR_REPLACE;
    protected String fDelimiter = File.pathSeparator;

    public EnvironmentVariable(String name, String value) {
        fName = name;
        fValue = value;
    }

    public EnvironmentVariable(String name, String value, int op, String delimiter) {
        this(name, value);
        fOperation = op;
        if (delimiter != null)
            fDelimiter = delimiter;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public String getValue() {
        return fValue;
    }

    @Override
    public int getOperation() {
        return fOperation;
    }

    @Override
    public String getDelimiter() {
        return fDelimiter;
    }

    @Override
    public String toString() {
        return fName + "=" + fValue; //$NON-NLS-1$
    }
}
