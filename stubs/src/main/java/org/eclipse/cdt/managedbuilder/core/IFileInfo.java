// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IFileInfo: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Settings of a file.
 */
public interface IFileInfo extends IResourceConfiguration {
}
