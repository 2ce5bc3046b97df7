// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.macros.IBuildMacro: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;

/**
 * A build macro.
 */
public interface IBuildMacro extends ICdtVariable {
}
