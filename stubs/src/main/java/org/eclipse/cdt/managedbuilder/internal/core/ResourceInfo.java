// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ResourceInfo (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

/** Settings of a folder or a file of a configuration: exclusion from the build; a file's own tools. */
public class ResourceInfo extends BuildObject implements IFolderInfo, IResourceConfiguration {

    private final Configuration configuration;
    private final IPath path;
    private final boolean file;
    private boolean exclude;
    private final List<Tool> tools = new ArrayList<Tool>();

    public ResourceInfo(Configuration configuration, IPath path, boolean file, String id) {
        super(id, path.lastSegment(), false);
        this.configuration = configuration;
        this.path = path;
        this.file = file;
    }

    @Override
    public BuildObject getSuperObject() {
        return null;
    }

    @Override
    public IConfiguration getParent() {
        return configuration;
    }

    @Override
    public IPath getPath() {
        return path;
    }

    public boolean isFile() {
        return file;
    }

    public boolean getExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    @Override
    public ITool[] getTools() {
        // Any folder, root or not, reports the configuration's tool chain tools in this stub,
        // while in CDT each folder info carries its own tool chain.
        return file ? tools.toArray(new ITool[tools.size()]) : configuration.getToolChain().getTools();
    }

    public List<Tool> getOwnTools() {
        return tools;
    }
}
