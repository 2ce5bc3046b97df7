// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.BuildException (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** A managed build model error. */
public class BuildException extends Exception {

    private static final long serialVersionUID = 1L;

    public BuildException(String msg) {
        super(msg);
    }
}
