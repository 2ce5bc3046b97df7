// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.cdtvariables.CdtVariableException (plain host).
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** A build variable could not be resolved. */
public class CdtVariableException extends CoreException {

    private static final long serialVersionUID = 1L;

    public CdtVariableException(String message) {
        super(new Status(IStatus.ERROR, "org.eclipse.cdt.core", message));
    }
}
