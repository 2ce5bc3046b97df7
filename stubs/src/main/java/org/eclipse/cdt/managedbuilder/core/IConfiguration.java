// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IConfiguration: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * A build configuration (Debug, Release, ...) of a managed project, or of a project type in the
 * build definitions.
 */
public interface IConfiguration extends IBuildObject {

    /** @return the configuration it derives from (the build definitions' one for a project's), or <code>null</code> */
    IConfiguration getParent();

    boolean isExtensionElement();

    /** @return the project type (build definitions) */
    IProjectType getProjectType();

    /** @return the project, or <code>null</code> for a configuration of the build definitions */
    IResource getOwner();

    IManagedProject getManagedProject();

    IToolChain getToolChain();

    /** Replaces the tool chain by a new one deriving from <code>superClass</code>. */
    IToolChain createToolChain(IToolChain superClass, String id, String name, boolean isExtensionElement);

    /** @return the tools of the tool chain */
    ITool[] getTools();

    /** @return the tool with this id, or <code>null</code> */
    ITool getTool(String id);

    /** @return the tools whose id or a super-class id is <code>id</code> */
    ITool[] getToolsBySuperClassId(String id);

    /** @return the target tool (first of the tool chain's target tools found), or <code>null</code> */
    ITool calculateTargetTool();

    IBuilder getBuilder();

    /** @return a builder of this configuration's own tool chain that may be changed */
    IBuilder getEditableBuilder();

    IFolderInfo getRootFolderInfo();

    /**
     * @return the resource info of the path (project relative); when <code>exactPath</code> is false
     *         the nearest one of the path or a parent folder (at least the root folder info)
     */
    IResourceInfo getResourceInfo(IPath path, boolean exactPath);

    /** @return all resource infos, the root folder info first */
    IResourceInfo[] getResourceInfos();

    IFolderInfo createFolderInfo(IPath path);

    IFileInfo createFileInfo(IPath path);

    void removeResourceInfo(IPath path);

    /** @return the file resource configurations */
    IResourceConfiguration[] getResourceConfigurations();

    /** @return the resource configuration of a project relative path ("/src/a.c" or "src/a.c"), or <code>null</code> */
    IResourceConfiguration getResourceConfiguration(String path);

    IResourceConfiguration createResourceConfiguration(IFile file);

    void removeResourceConfiguration(IResourceConfiguration resConfig);

    /** @return whether the project relative path (or a parent folder) is excluded from the build */
    boolean isExcluded(IPath path);

    /** Excludes a file or folder from the build (or puts it back). */
    void setExcluded(IPath path, boolean isFolder, boolean excluded);

    String getArtifactName();

    void setArtifactName(String name);

    /** @return the artifact extension, "" when none */
    String getArtifactExtension();

    void setArtifactExtension(String extension);

    /** @return the pre-build step, "" when none */
    String getPrebuildStep();

    void setPrebuildStep(String step);

    /** @return the post-build step, "" when none */
    String getPostbuildStep();

    void setPostbuildStep(String step);

    String getPreannouncebuildStep();

    void setPreannouncebuildStep(String announceStep);

    String getPostannouncebuildStep();

    void setPostannouncebuildStep(String announceStep);

    String getDescription();

    void setDescription(String description);

    /** @return the clean command, "rm -rf" when none */
    String getCleanCommand();

    boolean needsRebuild();

    void setRebuildState(boolean rebuild);

    /** @return the build command of the builder */
    String getBuildCommand();

    /** @return the arguments of the builder */
    String getBuildArguments();

    IOption setOption(IHoldsOptions parent, IOption option, boolean value) throws BuildException;

    IOption setOption(IHoldsOptions parent, IOption option, String value) throws BuildException;

    IOption setOption(IHoldsOptions parent, IOption option, String[] value) throws BuildException;
}
