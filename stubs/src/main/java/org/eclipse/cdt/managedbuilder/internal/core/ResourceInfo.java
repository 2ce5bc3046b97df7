// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ResourceInfo: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

/**
 * Settings of a file or folder of a configuration: its path and whether it is excluded from the
 * build (a file or folder is excluded when it or a parent folder is).
 */
public abstract class ResourceInfo extends BuildObject implements IResourceInfo {

    protected final Configuration configuration;
    protected final IPath path;
    protected boolean exclude;

    protected ResourceInfo(Configuration configuration, IPath path, String id, String name) {
        super(id, name, false);
        this.configuration = configuration;
        this.path = path;
    }

    @Override
    protected BuildObject getSuperObject() {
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

    @Override
    public boolean isExcluded() {
        return configuration.isExcluded(path);
    }

    /** @return whether this info itself is marked excluded */
    public boolean getOwnExclude() {
        return exclude;
    }

    @Override
    public void setExclude(boolean excluded) {
        exclude = excluded;
    }

    @Override
    public ITool getTool(String id) {
        for (ITool t : getTools())
            if (t.getId().equals(id))
                return t;
        return null;
    }
}
