// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IConvertManagedBuildObject: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A converter registered at <code>org.eclipse.cdt.managedbuilder.core.projectConverter</code>; the
 * host calls it when a loaded project uses a build object matching the converter's
 * <code>fromId</code>.
 */
public interface IConvertManagedBuildObject {

    IBuildObject convert(IBuildObject buildObj, String fromId, String toId, boolean isConfirmed);
}
