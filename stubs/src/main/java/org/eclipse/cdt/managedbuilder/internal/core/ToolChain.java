// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ToolChain: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A tool chain: own tools (each may derive from a super-class tool and then replaces it), a builder
 * and options; attributes <code>secondaryOutputs</code>, <code>targetTool</code>,
 * <code>scannerConfigDiscoveryProfileId</code>, <code>isAbstract</code>.
 */
public class ToolChain extends HoldsOptions implements IToolChain {

    private IConfiguration parent;
    private ToolChain superClass;
    private final Map<String, Tool> ownTools = new LinkedHashMap<String, Tool>();
    private Builder builder;

    public ToolChain(IConfiguration parent, ToolChain superClass, String id, String name, boolean isExtensionElement) {
        super(id, name, isExtensionElement);
        this.parent = parent;
        this.superClass = superClass;
    }

    /** Reads a build definitions' toolChain element. */
    public ToolChain(IConfiguration parent, IConfigurationElement el, ExtensionModel model) {
        this(parent, null, el.getAttribute("id"), el.getAttribute("name"), true); //$NON-NLS-1$ //$NON-NLS-2$
        readAttributes(el);
        for (IConfigurationElement c : el.getChildren()) {
            String n = c.getName();
            if ("tool".equals(n)) //$NON-NLS-1$
                addTool(model.register(new Tool(this, c, model)));
            else if ("builder".equals(n)) //$NON-NLS-1$
                builder = model.register(new Builder(this, c));
            else if ("option".equals(n)) //$NON-NLS-1$
                addOption(model.register(new Option(this, c)));
        }
    }

    @Override
    protected BuildObject getSuperObject() {
        return superClass;
    }

    public void setSuperClass(ToolChain s) {
        superClass = s;
    }

    @Override
    public IToolChain getSuperClass() {
        return superClass;
    }

    @Override
    public IConfiguration getParent() {
        return parent;
    }

    public void setParent(IConfiguration parent) {
        this.parent = parent;
    }

    @Override
    public boolean isAbstract() {
        return getBooleanAttribute("isAbstract", false); //$NON-NLS-1$
    }

    @Override
    public ITool[] getTools() {
        List<ITool> result = superClass == null ? new ArrayList<ITool>()
                : new ArrayList<ITool>(Arrays.asList(superClass.getTools()));
        for (Tool own : ownTools.values()) {
            int index = -1;
            for (ITool a = own.getSuperClass(); a != null && index < 0; a = a.getSuperClass())
                for (int i = 0; i < result.size() && index < 0; i++)
                    if (result.get(i) == a)
                        index = i;
            if (index >= 0)
                result.set(index, own);
            else
                result.add(own);
        }
        return result.toArray(new ITool[result.size()]);
    }

    /** @return the own tools */
    public List<Tool> getOwnTools() {
        return new ArrayList<Tool>(ownTools.values());
    }

    public void addTool(Tool tool) {
        ownTools.put(tool.getId(), tool);
    }

    @Override
    public ITool getTool(String id) {
        for (ITool t : getTools())
            if (t.getId().equals(id))
                return t;
        return null;
    }

    @Override
    public ITool[] getToolsBySuperClassId(String id) {
        List<ITool> result = new ArrayList<ITool>();
        if (id != null)
            for (ITool t : getTools())
                for (ITool a = t; a != null; a = a.getSuperClass())
                    if (id.equals(a.getId())) {
                        result.add(t);
                        break;
                    }
        return result.toArray(new ITool[result.size()]);
    }

    @Override
    public ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement) {
        Tool t = new Tool(this, (Tool) superClass, id, name, isExtensionElement);
        addTool(t);
        return t;
    }

    @Override
    public void removeLocalTool(String id) {
        ownTools.remove(id);
    }

    @Override
    public IBuilder getBuilder() {
        if (builder != null)
            return builder;
        return superClass == null ? null : superClass.getBuilder();
    }

    /** @return the own builder, or <code>null</code> */
    public Builder getOwnBuilder() {
        return builder;
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /** @return the own builder, created (deriving from the inherited one) when missing */
    public Builder getEditableBuilder() {
        if (builder == null) {
            Builder sup = (Builder) getBuilder();
            String bid = ManagedBuildManager.calculateChildId(sup == null ? "builder" : sup.getId(), null); //$NON-NLS-1$
            builder = new Builder(this, sup, bid, null, false);
        }
        return builder;
    }

    @Override
    public String getSecondaryOutputIds() {
        return getAttribute("secondaryOutputs"); //$NON-NLS-1$
    }

    @Override
    public void setSecondaryOutputs(String ids) {
        setAttribute("secondaryOutputs", ids); //$NON-NLS-1$
    }

    @Override
    public IOutputType[] getSecondaryOutputs() {
        List<IOutputType> result = new ArrayList<IOutputType>();
        for (String id : Tool.split(getSecondaryOutputIds()))
            for (ITool t : getTools()) {
                IOutputType ot = t.getOutputTypeById(id);
                if (ot != null) {
                    result.add(ot);
                    break;
                }
            }
        return result.toArray(new IOutputType[result.size()]);
    }

    @Override
    public String getTargetToolIds() {
        return getAttribute("targetTool"); //$NON-NLS-1$
    }

    @Override
    public void setTargetToolIds(String ids) {
        setAttribute("targetTool", ids); //$NON-NLS-1$
    }

    @Override
    public String[] getTargetToolList() {
        return Tool.split(getTargetToolIds());
    }

    @Override
    public String getScannerConfigDiscoveryProfileId() {
        return getAttribute("scannerConfigDiscoveryProfileId"); //$NON-NLS-1$
    }
}
