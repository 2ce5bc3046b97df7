// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.macros.BuildMacroException (plain host).
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;

/** A build macro could not be resolved. */
public class BuildMacroException extends CdtVariableException {

    private static final long serialVersionUID = 1L;

    public BuildMacroException(String message) {
        super(message);
    }
}
