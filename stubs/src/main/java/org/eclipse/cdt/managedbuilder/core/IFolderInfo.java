// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IFolderInfo: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Settings of a folder (the root folder info stands for the whole configuration).
 */
public interface IFolderInfo extends IResourceInfo {

    /** @return the configuration's tool chain */
    IToolChain getToolChain();
}
