// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IResourceConfiguration: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Settings of a file in a configuration: its own tools (deriving from the configuration's tools)
 * and its exclusion from the build.
 */
public interface IResourceConfiguration extends IResourceInfo {

    /** @return the project relative path with a leading "/" */
    String getResourcePath();

    /** Creates a tool of this file deriving from <code>superClass</code>. */
    ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement);
}
