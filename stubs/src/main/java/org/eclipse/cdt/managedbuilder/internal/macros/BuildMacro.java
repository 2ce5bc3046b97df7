// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.macros.BuildMacro: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.core.cdtvariables.CdtVariable;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;

/**
 * A build macro.
 */
public class BuildMacro extends CdtVariable implements IBuildMacro {

    public BuildMacro(String name, int type, String value) {
        super(name, type, value);
    }

    public BuildMacro(ICdtVariable var) throws CdtVariableException {
        super(var);
    }
}
