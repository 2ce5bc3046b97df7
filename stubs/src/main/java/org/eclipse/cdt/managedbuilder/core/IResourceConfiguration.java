// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IResourceConfiguration (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** Settings of a file: tools deriving from the configuration's tools that build it. */
public interface IResourceConfiguration extends IResourceInfo {
}
