// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.macros.BuildMacroException: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.core.runtime.IStatus;

/**
 * A build macro could not be resolved.
 */
public class BuildMacroException extends CdtVariableException {

    private static final long serialVersionUID = 1L;

    public BuildMacroException(IStatus status) {
        super(status);
    }

    public BuildMacroException(CdtVariableException e) {
        super(e.getStatus());
    }
}
