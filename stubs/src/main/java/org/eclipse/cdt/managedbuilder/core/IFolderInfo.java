// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IFolderInfo (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** Settings of a folder. */
public interface IFolderInfo extends IResourceInfo {
}
