// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ToolChain (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A tool chain: own tools replace the super-class's tools they derive from; a builder (own or
 * inherited); options; <code>secondaryOutputs</code>, <code>targetTool</code>,
 * <code>scannerConfigDiscoveryProfileId</code>.
 */
public class ToolChain extends HoldsOptions implements IToolChain {

    private final IConfiguration parent;
    private ToolChain superClass;
    private final Map<String, Tool> ownTools = new LinkedHashMap<String, Tool>();
    private Builder builder;

    public ToolChain(IConfiguration parent, ToolChain superClass, String id, String name, boolean isExtensionElement) {
        super(id, name, isExtensionElement);
        this.parent = parent;
        this.superClass = superClass;
    }

    /**
     * Only option, tool and builder children are read; CDT's tool chain also reads children such
     * as targetPlatform and optionCategory, which are ignored here.
     */
    ToolChain(IConfiguration parent, IConfigurationElement el, ExtensionModel model) {
        this(parent, null, el.getAttribute("id"), el.getAttribute("name"), true);
        read(el);
        for (IConfigurationElement c : el.getChildren("option"))
            addOption(model.register(new Option(this, c)));
        for (IConfigurationElement c : el.getChildren("tool"))
            addTool(model.register(new Tool(this, c, model)));
        for (IConfigurationElement c : el.getChildren("builder"))
            builder = model.register(new Builder(this, c));
    }

    @Override
    public BuildObject getSuperObject() {
        return superClass;
    }

    void setSuperClass(ToolChain s) {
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

    @Override
    public ITool[] getTools() {
        List<ITool> result = new ArrayList<ITool>(superClass == null ? List.of() : Arrays.asList(superClass.getTools()));
        for (Tool own : ownTools.values()) {
            int index = -1;
            for (ITool a = own.getSuperClass(); a != null && index < 0; a = a.getSuperClass())
                index = result.indexOf(a);
            if (index >= 0)
                result.set(index, own);
            else
                result.add(own);
        }
        return result.toArray(new ITool[result.size()]);
    }

    public List<Tool> getOwnTools() {
        return new ArrayList<Tool>(ownTools.values());
    }

    public void addTool(Tool tool) {
        ownTools.put(tool.getId(), tool);
    }

    @Override
    public ITool[] getToolsBySuperClassId(String id) {
        List<ITool> result = new ArrayList<ITool>();
        for (ITool t : getTools())
            for (ITool a = t; a != null; a = a.getSuperClass())
                if (a.getId().equals(id)) {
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
    public IBuilder getBuilder() {
        return builder != null || superClass == null ? builder : superClass.getBuilder();
    }

    public Builder getOwnBuilder() {
        return builder;
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /** @return the own builder, made (deriving from the inherited one) when missing */
    Builder getEditableBuilder() {
        if (builder == null) {
            Builder sup = (Builder) getBuilder();
            builder = new Builder(this, sup, ManagedBuildManager.calculateChildId(sup == null ? id + ".builder" : sup.getId(), null),
                    null, false);
        }
        return builder;
    }

    @Override
    public void setSecondaryOutputs(String ids) {
        setAttribute("secondaryOutputs", ids);
    }

    @Override
    public void setTargetToolIds(String ids) {
        setAttribute("targetTool", ids);
    }
}
