// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IInputType (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** An input type of a tool. */
public interface IInputType extends IBuildObject {
}
