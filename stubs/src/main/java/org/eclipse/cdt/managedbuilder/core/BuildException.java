// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.BuildException: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A managed build model error (wrong value type, unknown element).
 */
public class BuildException extends Exception {

    private static final long serialVersionUID = 1L;

    public BuildException(String msg) {
        super(msg);
    }
}
