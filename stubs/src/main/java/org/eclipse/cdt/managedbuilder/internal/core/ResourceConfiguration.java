// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ResourceConfiguration: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

/**
 * Settings of a file: own tools deriving from the configuration's tools that build it.
 */
public class ResourceConfiguration extends ResourceInfo implements IFileInfo {

    private final List<Tool> tools = new ArrayList<Tool>();

    public ResourceConfiguration(Configuration configuration, IPath path, String id, String name) {
        super(configuration, path, id, name);
    }

    @Override
    public ITool[] getTools() {
        return tools.toArray(new ITool[tools.size()]);
    }

    public List<Tool> getOwnTools() {
        return tools;
    }

    @Override
    public ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement) {
        Tool t = new Tool(this, (Tool) superClass, id, name, isExtensionElement);
        tools.add(t);
        return t;
    }

    public void addTool(Tool t) {
        t.setParent(this);
        tools.add(t);
    }

    @Override
    public String getResourcePath() {
        return "/" + path.toString(); //$NON-NLS-1$
    }
}
