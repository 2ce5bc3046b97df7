// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IToolChain (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** The tool chain of a configuration. */
public interface IToolChain extends IHoldsOptions {

    /** @return the configuration */
    IConfiguration getParent();

    IToolChain getSuperClass();

    /** @return own tools and the super-class's tools that no own tool derives from */
    ITool[] getTools();

    /** @return the tools whose id or a super-class's id is <code>id</code> */
    ITool[] getToolsBySuperClassId(String id);

    ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement);

    IBuilder getBuilder();

    void setSecondaryOutputs(String ids);

    void setTargetToolIds(String ids);
}
