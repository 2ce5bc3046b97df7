// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IConfiguration (plain host).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/** A configuration of a project, or of a project type of the build definitions. */
public interface IConfiguration extends IBuildObject {

    /** @return the configuration it derives from (the build definitions' one for a project's) */
    IConfiguration getParent();

    /** @return the project, or <code>null</code> */
    IResource getOwner();

    IManagedProject getManagedProject();

    IToolChain getToolChain();

    /** Replaces the tool chain by a new one deriving from <code>superClass</code>. */
    IToolChain createToolChain(IToolChain superClass, String id, String name, boolean isExtensionElement);

    IBuilder getBuilder();

    /** @return an own builder of an own tool chain, made when missing */
    IBuilder getEditableBuilder();

    /** @return the root folder info (the same object each call) */
    IFolderInfo getRootFolderInfo();

    /** @return the file resource configurations */
    IResourceConfiguration[] getResourceConfigurations();

    /** @return whether the project relative path or a parent folder is excluded from the build */
    boolean isExcluded(IPath path);

    void setExcluded(IPath path, boolean isFolder, boolean excluded);

    /** @return the first of the tool chain's <code>targetTool</code> ids found among its tools (or their super-classes) */
    ITool calculateTargetTool();

    /** @return own or inherited, else <code>${ProjName}</code> */
    String getArtifactName();

    void setArtifactName(String name);

    /** @return "" when none */
    String getArtifactExtension();

    void setArtifactExtension(String extension);

    String getPrebuildStep();

    void setPrebuildStep(String step);

    String getPostbuildStep();

    void setPostbuildStep(String step);

    boolean needsRebuild();

    void setRebuildState(boolean rebuild);
}
