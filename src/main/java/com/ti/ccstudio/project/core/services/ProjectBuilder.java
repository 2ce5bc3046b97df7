package com.ti.ccstudio.project.core.services;

import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.internal.services.AProjectService;
import com.ti.common.project.core.internal.services.IServiceCommand;
import com.ti.common.project.core.services.IServiceCallback;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * This service provides convenient hooks to CDT's Build-Model, and is the recommended way for API consumers to
 * perform build actions.
 *
 * {@ExampleUsecase}
 * Keywords: build project workspace
 */
public final class ProjectBuilder extends AProjectService {
	/**
	 * Constants that describe the means by which a workspace, or set of projects will be built.
	 */
	public enum BuildType {
		FULL,
		INCREMENTAL,
		CLEAN,
	}

	/**
	 * A command object that specifies an operation to be performed on the workspace projects.
	 */
	public static class WorkspaceBuildCommand extends AServiceCommand {
		public BuildType buildType;
		public String configurationName;
	}

	/**
	 * A command object that specifies an operation to be performed on a set of workspace projects.
	 */
	public static class ProjectBuildCommand extends WorkspaceBuildCommand {
		public final Set<IProject> projects;

		public ProjectBuildCommand(Set<IProject> projects) {
			Assert.isNotNull(projects);
			this.projects= projects;
		}

		public ProjectBuildCommand(IProject project) {
			Assert.isNotNull(project);
			// The single project goes into an ordered, mutable set, the same form as the other
			// constructor.
			this.projects= new LinkedHashSet<IProject>(Arrays.asList(project));
		}
	}

	/* The singleton instance of this service */
	public static final ProjectBuilder INSTANCE= new ProjectBuilder();

	/**
	 * This constructor is declared private to ensure that the ProjectService is a singleton.
	 */
	private ProjectBuilder() {
	}

	/**
	 * Runs the command specified in 'cmd' on the calling thread, and relays progress to the monitor 'monitor', and results to
	 * callback 'callback'.
	 *
	 * {@SupportsServiceCommand(ProjectBuilder.ProjectBuildCommand)}
	 *
	 * @param cmd Command containing the IProjects that are to be built.
	 * @param callback Results of the project build request are relayed to this callback.
	 * @param monitor Client supplied progress monitor to inform about the progress of the build request.
	 *
	 * @return none
	 * @throws CoreException Base exception of build failure. Individual items that failed to build are relayed to the callback.
	 */
	@Override
	public Object run(IServiceCommand cmd, IServiceCallback callback, IProgressMonitor monitor) throws CoreException {
		// Only project commands are accepted here. Workspace commands must go through
		// buildWorkspace.
		Assert.isTrue(cmd instanceof ProjectBuildCommand);

		buildProjects((ProjectBuildCommand)cmd, callback, monitor);
		return null;
	}

	/**
	 * A synchronous service request to build all the projects in the workspace.
	 *
	 * {@SupportsServiceCommand(ProjectBuilder.WorkspaceBuildCommand)}
	 *
	 * {@MultiThreadSafe}
	 *
	 * @param cmd An ProjectBuilder.WorkspaceBuildCommand object describing the request.
	 * @param callback Completion results of the request are relayed to this IServiceCallback.
	 * @return none
	 * @throws CoreException Base exception of build failure. Individual items that failed to build are relayed to the callback.
	 */
	public synchronized void buildWorkspace(WorkspaceBuildCommand cmd, IServiceCallback callback)
		throws CoreException
	{
		// All public build methods synchronize on the singleton, so builds requested through this
		// service never overlap. The nested call re-enters the same lock.
		buildWorkspace(cmd, callback, null);
	}

	/**
	 * A synchronous service request to build all the projects in the workspace.
	 *
	 * {@SupportsServiceCommand(ProjectBuilder.WorkspaceBuildCommand)}
	 *
	 * {@MultiThreadSafe}
	 *
	 * @param cmd An ProjectBuilder.WorkspaceBuildCommand object describing the request.
	 * @param callback Completion results of the request are relayed to this IServiceCallback.
	 * @param monitor Client supplied progress monitor to inform about the progress of the build request.
	 *
	 * @return none
	 * @throws CoreException Base exception of build failure. Individual items that failed to build are relayed to the callback.
	 */
	public synchronized void buildWorkspace(final WorkspaceBuildCommand cmd, final IServiceCallback callback, IProgressMonitor monitor)
		throws CoreException
	{
		Set<IProject> allProjects= new LinkedHashSet<IProject>();
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		IWorkspaceRoot workspaceRoot= workspace.getRoot();
		// The projects are ordered so that referenced projects come before the ones that reference
		// them. The LinkedHashSet keeps that order.
		IWorkspace.ProjectOrder po= workspace.computeProjectOrder(workspaceRoot.getProjects());
		allProjects.addAll(Arrays.asList(po.projects));
		internalBuildProjects(allProjects, cmd, callback, monitor);
	}

	/**
	 * A synchronous service request to build the provided list of projects.
	 *
	 * {@SupportsServiceCommand(ProjectBuilder.ProjectBuildCommand)}
	 *
	 * {@MultiThreadSafe}
	 *
	 * @param cmd An ProjectBuilder.ProjectBuildCommand object describing the request.
	 * @param callback Completion results of the request are relayed to this IServiceCallback.
	 * @return none
	 * @throws CoreException Base exception of build failure. Individual items that failed to build are relayed to the callback.
	 */
	public synchronized void buildProjects(final ProjectBuildCommand cmd, final IServiceCallback callback)
		throws CoreException
	{
		buildProjects(cmd, callback, null);
	}

	/**
	 * A synchronous service request to build the provided list of projects.
	 *
	 * {@SupportsServiceCommand(ProjectBuilder.ProjectBuildCommand)}
	 *
	 * {@MultiThreadSafe}
	 *
	 * @param cmd An ProjectBuilder.ProjectBuildCommand object describing the request.
	 * @param callback Completion results of the request are relayed to this IServiceCallback.
	 * @param monitor Client supplied progress monitor to inform about the progress of the build request.
	 *
	 * @return none
	 * @throws CoreException Base exception of build failure. Individual items that failed to build are relayed to the callback.
	 */
	public synchronized void buildProjects(final ProjectBuildCommand cmd, final IServiceCallback callback, IProgressMonitor monitor)
		throws CoreException
	{
		internalBuildProjects(cmd.projects, cmd, callback, monitor);
	}

	private void internalBuildProjects(final Set<IProject> projects, final WorkspaceBuildCommand cmd, IServiceCallback callback, IProgressMonitor monitor)
		throws CoreException
	{
		if (callback == null)
			callback= NULL_CALLBACK;
		if (monitor == null)
			monitor= new NullProgressMonitor();

		int buildType= IncrementalProjectBuilder.INCREMENTAL_BUILD;
		if (cmd.buildType == BuildType.FULL) {
			buildType= IncrementalProjectBuilder.FULL_BUILD;
		} else if (cmd.buildType == BuildType.CLEAN) {
			buildType= IncrementalProjectBuilder.CLEAN_BUILD;
		}

		List<IBuildConfiguration> configurations= new LinkedList<IBuildConfiguration>();
		for (IProject project : projects) {
			// Refreshing from disk first lets the build see files changed outside the workspace.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);

			IManagedBuildInfo bi= ProjectCoreUtils.getBuildInfo(project);
			if (bi == null) {
				// Problems with one project are reported to the callback, not thrown. That project
				// is skipped and the others still build.
				callback.handleError(NLS.bind(ProjectCoreMessages.projectBuilder_msg_badProject, project.getName()), 0);
				continue;
			}
			// Waits up to 300000 ms (five minutes) for the project to finish loading.
			if (!ProjectStateMonitor.INSTANCE.ensureIsLoaded(project, 300000L)) {
				callback.handleError(NLS.bind(ProjectCoreMessages.projectBuilder_msg_badProject, project.getName()), 0);
				continue;
			}

			if (cmd.configurationName != null) {
				ICProjectDescription pd= CoreModel.getDefault().getProjectDescription(project);
				boolean found= false;
				for (ICConfigurationDescription cd : pd.getConfigurations()) {
					if (cd.getName().equals(cmd.configurationName)) {
						// Activation happens on the editable description and takes effect only
						// when it is saved below.
						cd.setActive();
						found= true;
						break;
					}
				}
				if (!found) {
					callback.handleError(NLS.bind(ProjectCoreMessages.projectBuilder_msg_noBuildConfig,
						cmd.configurationName, project.getName()), 0);
					continue;
				}
				// If the save fails, the failure is reported and the project is not built.
				try {
					CProjectDescriptionManager.getInstance().setProjectDescription(project, pd,
						2, null);
				} catch (CoreException ex) {
					callback.handleError(ex.getMessage(), 0);
					continue;
				}
			}

			// The active configuration of each project is collected so that all projects build in
			// one workspace call.
			configurations.add(project.getActiveBuildConfig());

			// A full build also marks the managed-build configuration for rebuild.
			if (cmd.buildType == BuildType.FULL) {
				ProjectCoreUtils.getActiveBuildConfiguration(project).setRebuildState(true);
			}
		}

		// If every project was skipped, nothing is built and no build event is raised.
		if (!configurations.isEmpty()) {
			ProjectStateMonitor.INSTANCE.interceptBuildEvent(configurations, buildType);
			// Passing false builds only the collected configurations and does not add the projects
			// they reference.
			ResourcesPlugin.getWorkspace().build(configurations.toArray(new IBuildConfiguration[0]), buildType, false, monitor);
		}
	}
}
