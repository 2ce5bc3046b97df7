// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.Configuration (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A configuration: tool chain (own, else the parent's), resource infos by project relative path,
 * attributes (<code>artifactName</code>, <code>artifactExtension</code>, <code>prebuildStep</code>,
 * <code>postbuildStep</code>) inherited from the parent.
 */
public class Configuration extends BuildObject implements IConfiguration {

    private Configuration parent;
    private final ManagedProject managedProject;
    private CConfigurationDescription description;
    private ToolChain toolChain;
    private final ResourceInfo rootFolderInfo;
    private final Map<IPath, ResourceInfo> resourceInfos = new LinkedHashMap<IPath, ResourceInfo>();
    private boolean rebuild;
    @SuppressWarnings("unused")
    private int resourceChangeState = -1;

    public Configuration(ManagedProject managedProject, Configuration parent, String id, String name) {
        super(id, name, false);
        this.managedProject = managedProject;
        this.parent = parent;
        rootFolderInfo = new ResourceInfo(this, Path.EMPTY, false, id + ".root");
    }

    Configuration(IConfigurationElement el, ExtensionModel model) {
        super(el.getAttribute("id"), el.getAttribute("name"), true);
        managedProject = null;
        rootFolderInfo = new ResourceInfo(this, Path.EMPTY, false, id + ".root");
        read(el);
        for (IConfigurationElement c : el.getChildren("toolChain"))
            toolChain = model.register(new ToolChain(this, c, model));
    }

    @Override
    public BuildObject getSuperObject() {
        return parent;
    }

    void setParent(Configuration parent) {
        this.parent = parent;
    }

    @Override
    public IConfiguration getParent() {
        return parent;
    }

    @Override
    public IResource getOwner() {
        return managedProject == null ? null : managedProject.getOwner();
    }

    @Override
    public IManagedProject getManagedProject() {
        return managedProject;
    }

    public CConfigurationDescription getConfigurationDescription() {
        return description;
    }

    public void setConfigurationDescription(CConfigurationDescription des) {
        description = des;
    }

    @Override
    public IToolChain getToolChain() {
        return toolChain == null && parent != null ? parent.getToolChain() : toolChain;
    }

    /** @return the tool chain set on this configuration, <code>null</code> when it uses its parent's */
    public ToolChain getOwnToolChain() {
        return toolChain;
    }

    public void setToolChain(ToolChain toolChain) {
        this.toolChain = toolChain;
    }

    @Override
    public IToolChain createToolChain(IToolChain superClass, String id, String name, boolean isExtensionElement) {
        // The isExtensionElement argument is ignored and the new tool chain is always a
        // non-extension one, unlike CDT, which passes the flag on to the tool chain it creates.
        toolChain = new ToolChain(this, (ToolChain) superClass, id, name, false);
        return toolChain;
    }

    @Override
    public IBuilder getBuilder() {
        return getToolChain() == null ? null : getToolChain().getBuilder();
    }

    @Override
    public IBuilder getEditableBuilder() {
        IToolChain tc = getToolChain();
        if (tc.getParent() != this || ((ToolChain) tc).isExtensionElement())
            tc = createToolChain(tc, ManagedBuildManager.calculateChildId(tc.getId(), null), tc.getName(), false);
        return ((ToolChain) tc).getEditableBuilder();
    }

    @Override
    public IFolderInfo getRootFolderInfo() {
        return rootFolderInfo;
    }

    public List<ResourceInfo> getResourceInfos() {
        return new ArrayList<ResourceInfo>(resourceInfos.values());
    }

    public void addResourceInfo(ResourceInfo info) {
        resourceInfos.put(info.getPath(), info);
    }

    @Override
    public IResourceConfiguration[] getResourceConfigurations() {
        return resourceInfos.values().stream().filter(ResourceInfo::isFile).toArray(IResourceConfiguration[]::new);
    }

    private static IPath normalize(IPath path) {
        return path.setDevice(null).makeRelative().removeTrailingSeparator();
    }

    @Override
    public boolean isExcluded(IPath path) {
        for (IPath p = normalize(path); ; p = p.removeLastSegments(1)) {
            ResourceInfo info = p.isEmpty() ? rootFolderInfo : resourceInfos.get(p);
            if (info != null && info.getExclude())
                return true;
            if (p.isEmpty())
                return false;
        }
    }

    /** Marks the file or folder excluded (or not); a file gets tools deriving from the tools that build its extension. */
    @Override
    public void setExcluded(IPath path, boolean isFolder, boolean excluded) {
        IPath p = normalize(path);
        ResourceInfo info = p.isEmpty() ? rootFolderInfo : resourceInfos.get(p);
        if (info == null && excluded) {
            info = new ResourceInfo(this, p, !isFolder, ManagedBuildManager.calculateChildId(id, null));
            if (!isFolder)
                for (ITool t : getToolChain().getTools())
                    if (t.buildsFileType(p.getFileExtension()))
                        info.getOwnTools().add(new Tool(info, (Tool) t, ManagedBuildManager.calculateChildId(t.getId(), null), null, false));
            resourceInfos.put(p, info);
        }
        if (info == null)
            return;
        info.setExclude(excluded);
        if (!excluded && !info.isFile() && info != rootFolderInfo)
            resourceInfos.remove(p);
    }

    @Override
    public ITool calculateTargetTool() {
        String ids = getToolChain() == null ? null : ((ToolChain) getToolChain()).getAttribute("targetTool", null);
        for (String tid : ids == null ? new String[0] : ids.split(";"))
            for (ITool t : getToolChain().getTools())
                for (ITool a = t; a != null; a = a.getSuperClass())
                    if (a.getId().equals(tid.trim()))
                        return t;
        return null;
    }

    @Override
    public String getArtifactName() {
        return getAttribute("artifactName", managedProject == null ? "" : managedProject.getDefaultArtifactName());
    }

    @Override
    public void setArtifactName(String name) {
        setAttribute("artifactName", name);
    }

    @Override
    public String getArtifactExtension() {
        return getAttribute("artifactExtension", "");
    }

    @Override
    public void setArtifactExtension(String extension) {
        setAttribute("artifactExtension", extension);
    }

    @Override
    public String getPrebuildStep() {
        return getAttribute("prebuildStep", "");
    }

    @Override
    public void setPrebuildStep(String step) {
        setAttribute("prebuildStep", step);
    }

    @Override
    public String getPostbuildStep() {
        return getAttribute("postbuildStep", "");
    }

    @Override
    public void setPostbuildStep(String step) {
        setAttribute("postbuildStep", step);
    }

    @Override
    public boolean needsRebuild() {
        return rebuild;
    }

    @Override
    public void setRebuildState(boolean rebuild) {
        this.rebuild = rebuild;
    }

    /** Sets a value (Boolean, String, String[]) of an option of a holder of this configuration; @return the option set */
    public IOption setOption(IHoldsOptions holder, IOption option, Object value) throws BuildException {
        Option o = ((HoldsOptions) holder).getOptionToSet(option);
        o.setValue(value);
        return o;
    }
}
