// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IToolChain: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * The tool chain of a configuration.
 */
public interface IToolChain extends IHoldsOptions {

    /** @return the configuration it belongs to (<code>null</code> for a tool chain of the build definitions) */
    IConfiguration getParent();

    /** @return the tool chain it derives from, or <code>null</code> */
    IToolChain getSuperClass();

    boolean isExtensionElement();

    boolean isAbstract();

    /** @return its tools: own ones, and the super-class's ones that no own tool derives from */
    ITool[] getTools();

    /** @return the tool with this id, or <code>null</code> */
    ITool getTool(String id);

    /** @return the tools whose id or a super-class id is <code>id</code> */
    ITool[] getToolsBySuperClassId(String id);

    /** Creates a tool of this tool chain deriving from <code>superClass</code>. */
    ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement);

    /** Removes an own tool. */
    void removeLocalTool(String id);

    /** @return its builder (own or inherited) */
    IBuilder getBuilder();

    /** @return the ids of the secondary output types */
    String getSecondaryOutputIds();

    void setSecondaryOutputs(String ids);

    IOutputType[] getSecondaryOutputs();

    /** @return the target tool ids (<code>targetTool</code> attribute, ';'-separated) */
    String getTargetToolIds();

    void setTargetToolIds(String ids);

    String[] getTargetToolList();

    /** @return the id of the scanner discovery profile (<code>scannerConfigDiscoveryProfileId</code>) */
    String getScannerConfigDiscoveryProfileId();
}
