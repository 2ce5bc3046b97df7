/*
 * Keeps the build metadata of managed-build projects consistent as projects are imported, loaded,
 * edited, built and unloaded. On import it switches to the default build configuration and
 * regenerates makefiles that already exist. On load it resets internal build state by reflection
 * and applies `.exclude` marker files. Before each build it reconciles project references in both
 * directions between the workspace `.project` description and the per-configuration reference info
 * of the CDT description. After each build it resets state again and reindexes when asked. A
 * per-project reference cache, seeded on load and dropped on unload, is the baseline the pre-build
 * step compares against.
 */
package com.ti.ccstudio.project.core.internal;

import com.ti.ccstudio.buildmodel.BuildModelLoader;
import com.ti.ccstudio.project.core.internal.build.CCSMakefileGenerator;
import com.ti.ccstudio.project.core.internal.build.ProjectScannerInfoManager;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.IProjectEventInterceptor;
import com.ti.common.project.core.internal.model.AManagedBuildProjectModelVisitor;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.internal.events.BuildCommand;
import org.eclipse.core.internal.events.BuildManager;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

public class ProjectStateListener extends AProjectStateAdapter implements IProjectEventInterceptor {

    /**
     * Snapshot of each project's platform-level referenced projects, as last seen. onProjectLoaded
     * seeds it and onProjectUnloaded removes it. onProjectBuild_Pre compares against it to tell
     * which references were added or deleted in `.project` since then.
     */
    private final Map<IProject, Set<IProject>> platformProjectReferenceCache;

    /**
     * Default constructor
     */
    public ProjectStateListener() {
        this.platformProjectReferenceCache = new HashMap<IProject, Set<IProject>>();
    }

    @Override
    public String onProjectImportIntercepted(IProject project) throws CoreException {
        // The build model loader pre-generates dynamic build definitions for the project being
        // imported, and its string result is handed straight back to the caller.
        return BuildModelLoader.INSTANCE.preGenerateDynamicBuildDefinitions(project);
    }

    /**
     * Intercepted builds are accepted with no action; the configuration list and build kind are
     * ignored.
     */
    @Override
    public void onProjectBuildIntercepted(List<IBuildConfiguration> configurations, int buildKind) throws CoreException {
    }

    @Override
    public void onProjectImported(ICProjectDescription projectDescription) throws CoreException {

        IProject project = projectDescription.getProject();

        IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(project);
        // Projects without managed build information are left untouched, and no description is
        // saved.
        if (mProject == null)
            return;

        boolean changesMade = false;

        // Set the active configuration (build mode) to the default build configuration
        IConfiguration defaultConfiguration = CCSProjectSettings.getDefaultBuildConfiguration(project);
        // The default configuration is compared by identity with the active one. The switch
        // happens only when a default exists and differs from the active configuration.
        if ((defaultConfiguration != null) &&
            (defaultConfiguration != CTIProjectCoreUtils.getActiveBuildConfiguration(project))) {

            // IConfiguration and ICConfigurationDescription belong to different models, so the
            // matching description is looked up by the configuration's name.
            projectDescription.setActiveConfiguration(
                projectDescription.getConfigurationByName(defaultConfiguration.getName()));

            changesMade = true;
        }
        else {
            // When no switch is made, the active configuration is still validated by calling the
            // change handler directly, with no previous configuration.
            onActiveConfigurationChanged(
                projectDescription,
                projectDescription.getActiveConfiguration(),
                null);
        }

        if (changesMade) {
            IWorkspace w = ResourcesPlugin.getWorkspace();
            // If `.cproject` is read-only, the workspace is asked with a user prompt to make it
            // editable before the description is written.
            IFile projectDescriptionFile = project.getFile(".cproject");
            if (projectDescriptionFile.isReadOnly()) {
                w.validateEdit(
                        new IFile[] { projectDescriptionFile },
                        IWorkspace.VALIDATE_PROMPT);
            }

            // Writes the changed active configuration back so it is persisted in `.cproject`.
            CoreModel.getDefault().setProjectDescription(
                    project,
                    projectDescription);
        }


        // Ensures synchronization of models
        project.refreshLocal(IResource.DEPTH_INFINITE, null);


        // Generate makefile
        for (IConfiguration configuration : mProject.getConfigurations()) {
            // Each configuration gets its own generator, initialized for a full build with that
            // configuration's own builder and a progress monitor that reports nowhere.
            CCSMakefileGenerator generator = new CCSMakefileGenerator();
            generator.initialize(
                IncrementalProjectBuilder.FULL_BUILD,
                configuration,
                configuration.getBuilder(),
                new NullProgressMonitor());

            // Regenerate makefile if it already exists
            File makefileFile = generator.getBuildDirectory()
                    .append("makefile").toFile();
            // Only configurations whose build directory already holds a makefile are regenerated.
            // Those are also marked for rebuild, so the next build does not reuse stale output.
            if (makefileFile.exists()) {
                generator.regenerateMakefiles(false);
                configuration.setRebuildState(true);
            }
        }

        // Pushes managed build settings into the CDT core settings after the makefiles have been
        // handled.
        ManagedBuildManager.updateCoreSettings(project, null, true);
    }

    @Override
    public void onProjectLoaded(ICProjectDescription cProjectDescription) throws CoreException {
        IProject project = cProjectDescription.getProject();
        // A one-element array lets the anonymous visitor below set the flag, because captured
        // locals must be effectively final.
        final boolean[] changesMade = new boolean[1];

        // The LinkedHashSet keeps declaration order and drops duplicates. Set equality in
        // onProjectBuild_Pre therefore ignores order.
        this.platformProjectReferenceCache.put(project,
                new LinkedHashSet<IProject>(Arrays.asList(project.getReferencedProjects())));

        // The cast to the workspace's internal Project type gives access to the description whose
        // build commands are changed below.
        ProjectDescription description = ((Project) project).internalGetDescription();


        /*
         * Reset the internal resource change state of every configuration.
         */
        try {
            // If the project has no managed project, the null dereference is caught by the catch
            // below and logged, and loading continues.
            IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(project);
            for (IConfiguration mConfiguration : mProject.getConfigurations()) {
                // Writes 0 into the private `resourceChangeState` field of CDT's Configuration. A
                // configuration of another class makes setInt throw, which is caught and logged;
                // the remaining configurations are then skipped.
                Field f_resourceChangeState = Configuration.class.getDeclaredField("resourceChangeState");
                f_resourceChangeState.setAccessible(true);
                f_resourceChangeState.setInt(mConfiguration, 0);
            }
        }
        catch (Exception x) {
            ProjectCorePlugin.log(x);
        }


        /*
         * Mark every build command as supporting build configurations.
         */
        ICommand buildSpec[] = description.getBuildSpec(false);
        // A project with no build spec skips this step.
        if (buildSpec != null) {
            try {
                for (int i = 0; i < buildSpec.length; i++) {
                    ICommand buildCommand = buildSpec[i];

                    // Forces each build command to report support for build configurations. The
                    // companion "calculated" flag is set too, marking the value as already
                    // determined.
                    Field f_supportsConfigurations = BuildCommand.class.getDeclaredField("supportsConfigurations");
                    f_supportsConfigurations.setAccessible(true);
                    f_supportsConfigurations.setBoolean(buildCommand, true);

                    Field f_supportsConfigurationsCalculated = BuildCommand.class
                            .getDeclaredField("supportsConfigurationsCalculated");
                    f_supportsConfigurationsCalculated.setAccessible(true);
                    f_supportsConfigurationsCalculated.setBoolean(buildCommand, true);
                }
            }
            catch (Exception x) {
                ProjectCorePlugin.log(x);
            }
        }


        /*
         * If there are .exclude files present in the project, notify the build model about this
         * fact.
         */
        project.accept(new IResourceVisitor() {
            @Override
            public boolean visit(IResource r) throws CoreException {
                // Returning false prunes the subtree, so `.exclude` files under generated or
                // build-excluded resources are never seen.
                if (CTIProjectCoreUtils.isGeneratedResource(r) ||
                    CTIProjectCoreUtils.isExcludedFromBuild(r))
                    return false;

                // A `.exclude` file excludes its parent folder from the build in every
                // configuration. The flag is set if any configuration actually changed.
                if (".exclude".equals(r.getName())) {
                    for (IConfiguration configuration : CTIProjectCoreUtils.getManagedProject(project).getConfigurations()) {
                        if (CTIProjectCoreUtils.excludeFromBuild(r.getParent(), configuration, true))
                            changesMade[0] = true;
                    }
                }

                // Descent continues only into containers; files have no children to visit.
                return (r instanceof IContainer);
            }
        });

        // Build info is saved once after the whole traversal, and only if some exclusion changed.
        if (changesMade[0]) {
            CTIProjectCoreUtils.saveBuildInfo(project);
        }
    }

    @Override
    public void onProjectUnloaded(IProject project) throws CoreException {
        // With the entry gone, the next pre-build treats the current references as a fresh
        // baseline.
        this.platformProjectReferenceCache.remove(project);
    }

    @Override
    public void onFileAdded(IFile file, IProject project) throws CoreException {
        boolean changesMade = false;

        // Applies the same rule as the load-time traversal to one newly added `.exclude` file,
        // excluding its parent folder in every configuration.
        if (".exclude".equals(file.getName())) {
            for (IConfiguration configuration : CTIProjectCoreUtils.getManagedProject(project).getConfigurations()) {
                if (CTIProjectCoreUtils.excludeFromBuild(file.getParent(), configuration, true))
                    changesMade = true;
            }
        }

        // Persist build information changes if needed.
        if (changesMade) {
            CTIProjectCoreUtils.saveBuildInfo(project);
        }
    }

    @Override
    public void onFileRemoved(IFile file, IProject project) throws CoreException {
        boolean changesMade = false;

        if (".exclude".equals(file.getName())) {
            for (IConfiguration configuration : CTIProjectCoreUtils.getManagedProject(project).getConfigurations()) {
                // Passing false re-includes the parent folder in each configuration once its
                // `.exclude` file is removed.
                if (CTIProjectCoreUtils.excludeFromBuild(file.getParent(), configuration, false))
                    changesMade = true;
            }
        }

        // Persist build information changes if needed.
        if (changesMade) {
            CTIProjectCoreUtils.saveBuildInfo(project);
        }
    }

    @Override
    public void onActiveConfigurationChanged(
            ICProjectDescription project,
            ICConfigurationDescription newActiveConfiguration,
            ICConfigurationDescription previousActiveConfiguration) throws CoreException {
        // Maps the CDT configuration description to its managed build configuration. Descriptions
        // without one get no validation.
        IConfiguration newConfiguration = ManagedBuildManager
                .getConfigurationForDescription(newActiveConfiguration);

        if (newConfiguration != null) {
            CCSMakefileGenerator generator = new CCSMakefileGenerator();
            generator.initialize(
                IncrementalProjectBuilder.FULL_BUILD,
                newConfiguration,
                newConfiguration.getBuilder(),
                new NullProgressMonitor());

            // A generator initialized for a full build of the new configuration validates it; no
            // makefile is regenerated here.
            generator.validate();
        }
    }

    @Override
    public void onProjectBuild_Pre(
            ICProjectDescription cProjectDescription,
            int buildKind) throws CoreException {
        IProject project = cProjectDescription.getProject();
        IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();

        IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(project);
        IManagedBuildInfo mBuildInfo = CTIProjectCoreUtils.getBuildInfo(project);

        // Unmanaged projects get no reference reconciliation, no configuration-relation change and
        // no content-type registration.
        if ((mProject == null) || (mBuildInfo == null)) {
            // Unmanaged project
            return;
        }

        boolean changesMade = false;

        /*
         * Check for new or missing project references in the workspace .project file and insert
         * them into the .cproject file.
         */
        Set<IProject> references = new LinkedHashSet<IProject>(
                Arrays.asList(project.getReferencedProjects()));
        // With no cached entry, the current references become the baseline. Nothing is reported as
        // added or deleted on this pass.
        Set<IProject> cachedReferences = this.platformProjectReferenceCache.get(project);
        if (cachedReferences == null) {
            cachedReferences = references;
            this.platformProjectReferenceCache.put(project, references);
        }

        // Example: cache {A, B}, current `.project` {B, C}. C is added to the reference info of
        // every configuration, unless one already lists it. A is removed from all of them.
        if (!references.equals(cachedReferences)) {

            // Project references added
            for (IProject referencedProject : references) {
                if (!cachedReferences.contains(referencedProject)) {
                    // If any configuration already names the new project, the reference is taken
                    // as added through CDT. It is then not spread to the other configurations.
                    boolean addedByCDT = false;
                    for (ICConfigurationDescription configurationDescription : cProjectDescription
                            .getConfigurations()) {

                        if (configurationDescription.getReferenceInfo()
                                .containsKey(referencedProject.getName())) {
                            addedByCDT = true;
                            break;
                        }
                    }

                    if (!addedByCDT) {
                        for (ICConfigurationDescription configurationDescription : cProjectDescription
                                .getConfigurations()) {

                            // When the referenced project has no configuration with the same name,
                            // the entry is stored with an empty configuration id.
                            String referencedConfigurationId = new String();
                            IConfiguration referencedConfiguration =
                                    CTIProjectCoreUtils.findBuildConfigurationByName(
                                        configurationDescription.getName(),
                                        referencedProject);
                            if (referencedConfiguration != null) {
                                referencedConfigurationId = referencedConfiguration.getId();
                            }

                            Map<String, String> dependencies =
                                    configurationDescription.getReferenceInfo();

                            dependencies.put(referencedProject.getName(), referencedConfigurationId);
                            // The edited map is written back through setReferenceInfo so the
                            // change reaches the configuration description.
                            configurationDescription.setReferenceInfo(dependencies);
                        }
                    }
                }
            }

            // Project references deleted
            for (IProject referencedProject : cachedReferences) {
                if (!references.contains(referencedProject)) {
                    for (ICConfigurationDescription configurationDescription : cProjectDescription
                            .getConfigurations()) {

                        Map<String, String> dependencies =
                                configurationDescription.getReferenceInfo();

                        dependencies.remove(referencedProject.getName());
                        configurationDescription.setReferenceInfo(dependencies);
                    }
                }
            }

            // The cache now matches `.project`, and the flag makes sure `.cproject` is saved
            // further down.
            this.platformProjectReferenceCache.put(project, references);
            changesMade = true;
        }


        /*
         * Check for new or missing project references in the configuration build information and
         * insert them into the workspace .project file.
         */
        IProjectDescription pd = project.getDescription();
        // Reverse direction: `.project` must list the union of every project named in any
        // configuration's reference info.
        Set<IProject> pdReferences = new LinkedHashSet<IProject>(
                Arrays.asList(pd.getReferencedProjects()));
        Set<IProject> reconciledReferences = new LinkedHashSet<IProject>();
        for (ICConfigurationDescription configurationDescription : cProjectDescription
                .getConfigurations()) {

            Map<String, String> dependencies = configurationDescription.getReferenceInfo();

            for (String referencedProjectName : dependencies.keySet()) {
                // getProject returns a handle whether or not the project exists, so names of
                // missing projects still become references.
                IProject referencedProject = ws.getProject(referencedProjectName);

                reconciledReferences.add(referencedProject);
            }
        }

        // Example: Debug references {A}, Release references {B}, `.project` lists {A}. `.project`
        // is rewritten to {A, B}. Because the first block ran earlier, this union already includes
        // what it added.
        if (!reconciledReferences.equals(pdReferences)) {

            pd.setReferencedProjects(
                reconciledReferences.toArray(new IProject[reconciledReferences.size()]));

            // After `.project` is written, the cache takes the reconciled set. The next pre-build
            // then does not mistake this edit for a user change.
            project.setDescription(
                    pd,
                    null);

            this.platformProjectReferenceCache.put(
                project,
                reconciledReferences);
        }


        /*
         * Set the configuration relations, since we want to use the configuration specific references
         */
        if (cProjectDescription.getConfigurationRelations() != 2) {
            // The relation value is set on the description and also written under
            // `configRelations` in the settings storage element. The flag forces a save.
            cProjectDescription.setConfigurationRelations(2);
            changesMade = true;

            // Also write the relation directly into the settings storage
            ICStorageElement el = cProjectDescription.getStorage(
                "org.eclipse.cdt.core.settings",
                false);
            CDataUtil.setInteger(el, "configRelations", 2);
        }


        /*
         * Clean up the "scannerConfiguration" section of the .cproject file.
         */
        {
            // Any children of the `scannerConfiguration` storage are cleared and saved right away
            // through the project descriptor, independent of the changesMade flag.
            ICDescriptor d = CCorePlugin.getDefault().getCProjectDescription(project);
            ICStorageElement e =
                    d.getProjectStorageElement(
                        "scannerConfiguration");

            if ((e != null) && e.hasChildren()) {
                e.clear();
                d.saveProjectData();
            }
        }


        // Persist project description changes if needed.
        if (changesMade) {

            IWorkspace w = ResourcesPlugin.getWorkspace();
            IFile projectDescriptionFile = project.getFile(".cproject");
            if (projectDescriptionFile.isReadOnly()) {
                w.validateEdit(
                        new IFile[] { projectDescriptionFile },
                        IWorkspace.VALIDATE_PROMPT);
            }

            // A single save covers both reference edits and the configuration-relation change.
            CoreModel.getDefault().setProjectDescription(
                    project,
                    cProjectDescription);
        }


        // Register TI extensions of compilation target extensions.
        new AManagedBuildProjectModelVisitor() {

            // The visitor walks the managed project, passing each configuration and each resource
            // configuration to the matching process overload. The boolean results are returned to
            // the visitor.
            @Override
            protected boolean visit(IConfiguration configuration, IManagedProject project)
                    throws CoreException {
                // The qualified `this` reaches the outer listener's private helper from inside the
                // anonymous visitor, whose own methods are named visit.
                return ProjectStateListener.this.process(configuration);
            }

            @Override
            protected boolean visit(IResourceConfiguration resConfiguration, IManagedProject project)
                    throws CoreException {

                return ProjectStateListener.this.process(resConfiguration);
            }
        }.visit(mProject);
    }

    @Override
    public void onProjectBuild_Post(
            ICProjectDescription cProjectDescription,
            int buildKind) throws CoreException {
        IProject project = cProjectDescription.getProject();

        /*
         * Reset the internal resource change state of every configuration.
         */
        try {
            // Same reflective reset as on load, so each build starts from a zero resource change
            // state.
            IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(project);
            for (IConfiguration mConfiguration : mProject.getConfigurations()) {
                Field f_resourceChangeState = Configuration.class.getDeclaredField("resourceChangeState");
                f_resourceChangeState.setAccessible(true);
                f_resourceChangeState.setInt(mConfiguration, 0);
            }
        }
        catch (Exception x) {
            ProjectCorePlugin.log(x);
        }


        /*
         * Store fresh builder persistent info for the project in the workspace build manager.
         */
        BuildManager bm = ((Workspace) ResourcesPlugin.getWorkspace()).getBuildManager();
        // Builder persistent info is rebuilt from the project's current state and stored in the
        // workspace build manager, replacing the previous entry.
        bm.setBuildersPersistentInfo(
            project,
            bm.createBuildersPersistentInfo(project));


        /*
         * Reindex the project if its scanner info reports that a reindex is needed.
         */
        ProjectScannerInfoManager.ProjectScannerInfo psi =
                ProjectScannerInfoManager.INSTANCE.getProjectScannerInfo(project);
        // A project without scanner info, or whose info does not ask for it, is not reindexed.
        if ((psi != null) && psi.reindexNeeded()) {

            // Core settings are updated before the reindex so the indexer works from current
            // settings.
            ManagedBuildManager.updateCoreSettings(project, null, true);

            CCorePlugin.getIndexManager().reindex(
                    CoreModel.getDefault().create(project));
        }
    }


    /*
     * Helper methods
     */
    private boolean process(IConfiguration configuration) throws CoreException {
        boolean changesMade = false;

        // Grab the TI compiler tool in the configuration.
        ITool compilerTool = ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());
        // Toolchains without a TI compiler tool are skipped and report no change.
        if (compilerTool == null)
            return changesMade;


        // Check the value of the output extension option and register it
        // as an object type in the Eclipse content-type manager
        IOption objExtensionOption = ProjectCoreUtils.getObjExtensionOption(compilerTool);
        if (objExtensionOption != null) {
            // The cast requires the option's value to be a String.
            String outputExtension = (String) objExtensionOption.getValue();

            // The value is trimmed inside the condition itself. A null, empty or all-blank
            // extension registers nothing.
            if ((outputExtension != null) &&
                ((outputExtension = outputExtension.trim()).length() != 0)) {

                // Trim off the preceding periods
                while (outputExtension.startsWith(".")) {
                    outputExtension = outputExtension.substring(1);
                }

                // Registers the extension as a file-extension spec on CDT's compiled-object-file
                // content type. Files with that extension are then recognized as object files.
                IContentType objContentType = Platform.getContentTypeManager().getContentType(
                    "org.eclipse.cdt.managedbuilder.core.compiledObjectFile");
                objContentType.addFileSpec(
                    outputExtension,
                    IContentType.FILE_EXTENSION_SPEC);
            }
        }

        // Registering a content type changes no project data, so this overload reports no change
        // on every path.
        return changesMade;
    }

    private boolean process(IResourceConfiguration resConfiguration)
            throws CoreException {

        // The program compilation mode is read from the parent configuration, not from the
        // resource configuration.
        IConfiguration configuration = resConfiguration.getParent();
        boolean changesMade = false;

        // When the parent configuration is in program compilation mode, turn the
        // program compilation mode option off on the resource's compiler tool.
        if (ProjectCoreUtils.isInProgramCompilationMode(configuration)) {
            // The resource's compiler tool is found as the first of its tools whose superclass id
            // matches the parent's TI compiler tool.
            ITool parentCompilerTool = ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());
            if (parentCompilerTool == null)
                return changesMade;

            ITool compilerTool = CTIProjectCoreUtils.getFirstToolBySuperClassId(
                resConfiguration.getTools(),
                parentCompilerTool.getId());

            if (compilerTool != null) {
                IOption pmOption = ProjectCoreUtils.getProgramCompilationModeOption(compilerTool);
                if (pmOption != null) {
                    try {
                        // The option is set to false only when it is currently true, so repeated
                        // builds report a change once. A BuildException leaves changesMade false.
                        if (pmOption.getBooleanValue()) {
                            CTIProjectCoreUtils.setBuildOption(
                                compilerTool,
                                pmOption,
                                false);
                            changesMade = true;
                        }
                    }
                    catch (BuildException x) {
                    }
                }
            }
        }

        return changesMade;
    }
}
