// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IConvertManagedBuildObject (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** A converter of <code>org.eclipse.cdt.managedbuilder.core.projectConverter</code>, called when a project loads. */
public interface IConvertManagedBuildObject {

    IBuildObject convert(IBuildObject buildObj, String fromId, String toId, boolean isConfirmed);
}
