// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.FolderInfo: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IPath;

/**
 * Settings of a folder; the root folder info (empty path) stands for the whole configuration. A
 * folder uses the configuration's tool chain and tools.
 */
public class FolderInfo extends ResourceInfo implements IFolderInfo {

    public FolderInfo(Configuration configuration, IPath path, String id, String name) {
        super(configuration, path, id, name);
    }

    @Override
    public IToolChain getToolChain() {
        return configuration.getToolChain();
    }

    @Override
    public ITool[] getTools() {
        return configuration.getTools();
    }
}
