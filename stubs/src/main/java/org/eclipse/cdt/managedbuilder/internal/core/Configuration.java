// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.Configuration: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A configuration: tool chain, resource infos (files and folders, exclusion from the build) and
 * attributes (<code>artifactName</code>, <code>artifactExtension</code>, <code>prebuildStep</code>,
 * <code>postbuildStep</code>, <code>preannouncebuildStep</code>, <code>postannouncebuildStep</code>,
 * <code>description</code>, <code>cleanCommand</code>), inherited from the parent configuration.
 */
public class Configuration extends BuildObject implements IConfiguration {

    private Configuration parent;
    private ProjectType projectType;
    private ManagedProject managedProject;
    private ICConfigurationDescription cfgDescription;
    private ToolChain toolChain;
    private final FolderInfo rootFolderInfo;
    private final Map<IPath, ResourceInfo> resourceInfos = new LinkedHashMap<IPath, ResourceInfo>();
    private boolean rebuild;
    @SuppressWarnings("unused")
    private int resourceChangeState = -1;

    public Configuration(ManagedProject managedProject, Configuration parent, String id, String name,
            boolean isExtensionElement) {
        super(id, name, isExtensionElement);
        this.managedProject = managedProject;
        this.parent = parent;
        this.projectType = parent == null ? null : parent.projectType;
        this.rootFolderInfo = new FolderInfo(this, Path.EMPTY, id + "/", name); //$NON-NLS-1$
    }

    /** Reads a build definitions' configuration element of a project type. */
    public Configuration(ProjectType projectType, IConfigurationElement el, ExtensionModel model) {
        this(null, null, el.getAttribute("id"), el.getAttribute("name"), true); //$NON-NLS-1$ //$NON-NLS-2$
        this.projectType = projectType;
        readAttributes(el);
        if (superClassId == null)
            superClassId = el.getAttribute("parent"); //$NON-NLS-1$
        for (IConfigurationElement c : el.getChildren("toolChain")) //$NON-NLS-1$
            toolChain = model.register(new ToolChain(this, c, model));
    }

    @Override
    protected BuildObject getSuperObject() {
        return parent;
    }

    public void setParent(Configuration parent) {
        this.parent = parent;
        if (projectType == null && parent != null)
            projectType = parent.projectType;
    }

    @Override
    public IConfiguration getParent() {
        return parent;
    }

    @Override
    public IProjectType getProjectType() {
        return projectType;
    }

    public void setProjectType(ProjectType projectType) {
        this.projectType = projectType;
    }

    @Override
    public IResource getOwner() {
        return managedProject == null ? null : managedProject.getOwner();
    }

    @Override
    public IManagedProject getManagedProject() {
        return managedProject;
    }

    public void setManagedProject(ManagedProject managedProject) {
        this.managedProject = managedProject;
    }

    /** @return the configuration description, or <code>null</code> */
    public ICConfigurationDescription getConfigurationDescription() {
        return cfgDescription;
    }

    public void setConfigurationDescription(ICConfigurationDescription des) {
        cfgDescription = des;
    }

    @Override
    public IToolChain getToolChain() {
        if (toolChain == null && parent != null)
            return parent.getToolChain();
        return toolChain;
    }

    /** @return the tool chain set on this configuration, or <code>null</code> when it uses its parent's */
    public ToolChain getOwnToolChain() {
        return toolChain;
    }

    public void setToolChain(ToolChain toolChain) {
        this.toolChain = toolChain;
    }

    @Override
    public IToolChain createToolChain(IToolChain superClass, String id, String name, boolean isExtensionElement) {
        toolChain = new ToolChain(this, (ToolChain) superClass, id, name, isExtensionElement);
        return toolChain;
    }

    @Override
    public ITool[] getTools() {
        IToolChain tc = getToolChain();
        return tc == null ? new ITool[0] : tc.getTools();
    }

    @Override
    public ITool getTool(String id) {
        IToolChain tc = getToolChain();
        return tc == null ? null : tc.getTool(id);
    }

    @Override
    public ITool[] getToolsBySuperClassId(String id) {
        IToolChain tc = getToolChain();
        return tc == null ? new ITool[0] : tc.getToolsBySuperClassId(id);
    }

    @Override
    public ITool calculateTargetTool() {
        IToolChain tc = getToolChain();
        if (tc == null)
            return null;
        for (String tid : tc.getTargetToolList()) {
            for (ITool t : tc.getTools())
                for (ITool a = t; a != null; a = a.getSuperClass())
                    if (a.getId().equals(tid))
                        return t;
        }
        return null;
    }

    @Override
    public IBuilder getBuilder() {
        IToolChain tc = getToolChain();
        return tc == null ? null : tc.getBuilder();
    }

    @Override
    public IBuilder getEditableBuilder() {
        IToolChain tc = getToolChain();
        if (tc == null)
            return null;
        if (tc.isExtensionElement() || tc.getParent() != this)
            tc = createToolChain(tc, ManagedBuildManager.calculateChildId(tc.getId(), null), tc.getName(), false);
        return ((ToolChain) tc).getEditableBuilder();
    }

    @Override
    public IFolderInfo getRootFolderInfo() {
        return rootFolderInfo;
    }

    private static IPath normalize(IPath path) {
        if (path == null)
            return Path.EMPTY;
        return path.makeRelative().removeTrailingSeparator().setDevice(null);
    }

    @Override
    public IResourceInfo getResourceInfo(IPath path, boolean exactPath) {
        IPath p = normalize(path);
        while (true) {
            if (p.isEmpty())
                return rootFolderInfo;
            ResourceInfo info = resourceInfos.get(p);
            if (info != null || exactPath)
                return info;
            p = p.removeLastSegments(1);
        }
    }

    @Override
    public IResourceInfo[] getResourceInfos() {
        List<IResourceInfo> l = new ArrayList<IResourceInfo>();
        l.add(rootFolderInfo);
        l.addAll(resourceInfos.values());
        return l.toArray(new IResourceInfo[l.size()]);
    }

    /** @return the resource infos other than the root folder info */
    public List<ResourceInfo> getOwnResourceInfos() {
        return new ArrayList<ResourceInfo>(resourceInfos.values());
    }

    public void addResourceInfo(ResourceInfo info) {
        if (info.getPath().isEmpty())
            rootFolderInfo.setExclude(info.getOwnExclude());
        else
            resourceInfos.put(info.getPath(), info);
    }

    @Override
    public IFolderInfo createFolderInfo(IPath path) {
        IPath p = normalize(path);
        if (p.isEmpty())
            return rootFolderInfo;
        ResourceInfo existing = resourceInfos.get(p);
        if (existing instanceof FolderInfo)
            return (FolderInfo) existing;
        FolderInfo info = new FolderInfo(this, p, ManagedBuildManager.calculateChildId(id, null), p.lastSegment());
        resourceInfos.put(p, info);
        return info;
    }

    @Override
    public IFileInfo createFileInfo(IPath path) {
        IPath p = normalize(path);
        ResourceInfo existing = resourceInfos.get(p);
        if (existing instanceof ResourceConfiguration)
            return (ResourceConfiguration) existing;
        ResourceConfiguration info = new ResourceConfiguration(this, p, ManagedBuildManager.calculateChildId(id, null),
                p.lastSegment());
        String ext = p.getFileExtension();
        for (ITool t : getTools())
            if (t.buildsFileType(ext))
                info.createTool(t, ManagedBuildManager.calculateChildId(t.getId(), null), t.getName(), false);
        resourceInfos.put(p, info);
        return info;
    }

    @Override
    public void removeResourceInfo(IPath path) {
        resourceInfos.remove(normalize(path));
    }

    @Override
    public IResourceConfiguration[] getResourceConfigurations() {
        List<IResourceConfiguration> l = new ArrayList<IResourceConfiguration>();
        for (ResourceInfo info : resourceInfos.values())
            if (info instanceof IResourceConfiguration)
                l.add((IResourceConfiguration) info);
        return l.toArray(new IResourceConfiguration[l.size()]);
    }

    @Override
    public IResourceConfiguration getResourceConfiguration(String path) {
        ResourceInfo info = resourceInfos.get(normalize(new Path(path)));
        return info instanceof IResourceConfiguration ? (IResourceConfiguration) info : null;
    }

    @Override
    public IResourceConfiguration createResourceConfiguration(IFile file) {
        return createFileInfo(file.getProjectRelativePath());
    }

    @Override
    public void removeResourceConfiguration(IResourceConfiguration resConfig) {
        removeResourceInfo(resConfig.getPath());
    }

    @Override
    public boolean isExcluded(IPath path) {
        IPath p = normalize(path);
        while (true) {
            if (p.isEmpty())
                return rootFolderInfo.getOwnExclude();
            ResourceInfo info = resourceInfos.get(p);
            if (info != null && info.getOwnExclude())
                return true;
            p = p.removeLastSegments(1);
        }
    }

    @Override
    public void setExcluded(IPath path, boolean isFolder, boolean excluded) {
        IPath p = normalize(path);
        IResourceInfo info = getResourceInfo(p, true);
        if (info == null) {
            if (!excluded)
                return;
            info = isFolder ? createFolderInfo(p) : createFileInfo(p);
        }
        info.setExclude(excluded);
        if (!excluded && isFolder && info != rootFolderInfo)
            resourceInfos.remove(p);
    }

    private String attr(String key, String defaultValue) {
        String v = getAttribute(key);
        return v == null ? defaultValue : v;
    }

    @Override
    public String getArtifactName() {
        String v = getAttribute("artifactName"); //$NON-NLS-1$
        if (v == null && managedProject != null)
            v = managedProject.getDefaultArtifactName();
        return v == null ? "" : v; //$NON-NLS-1$
    }

    @Override
    public void setArtifactName(String name) {
        setAttribute("artifactName", name); //$NON-NLS-1$
    }

    @Override
    public String getArtifactExtension() {
        return attr("artifactExtension", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void setArtifactExtension(String extension) {
        setAttribute("artifactExtension", extension); //$NON-NLS-1$
    }

    @Override
    public String getPrebuildStep() {
        return attr("prebuildStep", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void setPrebuildStep(String step) {
        setAttribute("prebuildStep", step); //$NON-NLS-1$
    }

    @Override
    public String getPostbuildStep() {
        return attr("postbuildStep", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void setPostbuildStep(String step) {
        setAttribute("postbuildStep", step); //$NON-NLS-1$
    }

    @Override
    public String getPreannouncebuildStep() {
        return attr("preannouncebuildStep", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void setPreannouncebuildStep(String announceStep) {
        setAttribute("preannouncebuildStep", announceStep); //$NON-NLS-1$
    }

    @Override
    public String getPostannouncebuildStep() {
        return attr("postannouncebuildStep", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void setPostannouncebuildStep(String announceStep) {
        setAttribute("postannouncebuildStep", announceStep); //$NON-NLS-1$
    }

    @Override
    public String getDescription() {
        return attr("description", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void setDescription(String description) {
        setAttribute("description", description); //$NON-NLS-1$
    }

    @Override
    public String getCleanCommand() {
        return attr("cleanCommand", "rm -rf"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public boolean needsRebuild() {
        return rebuild;
    }

    @Override
    public void setRebuildState(boolean rebuild) {
        this.rebuild = rebuild;
    }

    @Override
    public String getBuildCommand() {
        IBuilder b = getBuilder();
        return b == null ? "make" : b.getCommand(); //$NON-NLS-1$
    }

    @Override
    public String getBuildArguments() {
        IBuilder b = getBuilder();
        return b == null ? "" : b.getArguments(); //$NON-NLS-1$
    }

    private IOption set(IHoldsOptions holder, IOption option, Object value) throws BuildException {
        if (!(holder instanceof HoldsOptions))
            throw new BuildException("Unknown option holder"); //$NON-NLS-1$
        Option o = ((HoldsOptions) holder).getOptionToSet(option);
        o.setValue(value);
        return o;
    }

    @Override
    public IOption setOption(IHoldsOptions parent, IOption option, boolean value) throws BuildException {
        return set(parent, option, Boolean.valueOf(value));
    }

    @Override
    public IOption setOption(IHoldsOptions parent, IOption option, String value) throws BuildException {
        return set(parent, option, value);
    }

    @Override
    public IOption setOption(IHoldsOptions parent, IOption option, String[] value) throws BuildException {
        return set(parent, option, value);
    }
}
