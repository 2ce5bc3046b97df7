package com.ti.common.project.core.internal.events;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Keeps track of the state of the workspace's projects and tells its listeners
 * ({@link AProjectStateAdapter}) and interceptors ({@link IProjectEventInterceptor}) about it. It
 * listens to the workspace's resource change events and to the project description events of the
 * managed build model:
 * <ul>
 * <li>an existing project coming into the workspace with its <code>.cproject</code> (an import; a
 * project added closed counts when it opens):
 * interceptors' <code>onProjectImportIntercepted</code> (at once, in the thread of the event), then
 * the project is loaded, then <code>onProjectImported</code>;</li>
 * <li>a project whose description loads (projects open at start, a project opened, imported or
 * created): <code>onProjectLoaded</code>, after which {@link #isLoaded(IProject)} is true; a loaded
 * project closed, deleted or removed: <code>onProjectUnloaded</code>;</li>
 * <li>a file added to or removed from a loaded project: <code>onFileAdded</code> /
 * <code>onFileRemoved</code>;</li>
 * <li>a description applied with another active configuration:
 * <code>onActiveConfigurationChanged</code>;</li>
 * <li>a build (not an auto-build): <code>onProjectBuild_Pre</code> before and
 * <code>onProjectBuild_Post</code> after, for each loaded project built (the projects of the
 * configurations given to {@link #interceptBuildEvent}, else the project built, else every loaded
 * project), with the build kind.</li>
 * </ul>
 * Loads, imports, file and configuration events are handed to listeners on a background job
 * (family {@link #JOB_FAMILY}), one event after the other; import interceptions, unloads and builds
 * are handed on in the thread of the event. Exceptions of listeners are logged.
 */
public final class ProjectStateMonitor implements IResourceChangeListener {

    /** The family of the job that hands events to the listeners. */
    public static final Object JOB_FAMILY = ProjectStateMonitor.class;

    /** The only instance; it starts listening when created. */
    public static final ProjectStateMonitor INSTANCE = new ProjectStateMonitor();

    private static final String FILE__CPROJECT = ".cproject"; //$NON-NLS-1$

    private final List<AProjectStateAdapter> listeners = new CopyOnWriteArrayList<AProjectStateAdapter>();
    private final List<IProjectEventInterceptor> interceptors = new CopyOnWriteArrayList<IProjectEventInterceptor>();

    /** Guards the state below; notified when a load ends. */
    private final Object lock = new Object();
    private final Set<IProject> loadedProjects = new HashSet<IProject>();
    private final Map<IProject, Thread> loadingProjects = new HashMap<IProject, Thread>();
    private final Set<IProject> pendingImports = new HashSet<IProject>();
    /** Projects added closed with a <code>.cproject</code>: imported when they open. */
    private final Set<IProject> addedClosedProjects = new HashSet<IProject>();
    private List<IProject> interceptedBuildProjects;
    private List<IProject> currentBuildProjects;

    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private final Job job;

    private final ICProjectDescriptionListener descriptionListener = new ICProjectDescriptionListener() {
        @Override
        public void handleEvent(CProjectDescriptionEvent event) {
            handleDescriptionEvent(event);
        }
    };

    private ProjectStateMonitor() {
        job = new Job(CommonProjectCoreMessages.projectStateMonitor_jobName) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                runTasks();
                return Status.OK_STATUS;
            }

            @Override
            public boolean belongsTo(Object family) {
                return family == JOB_FAMILY;
            }
        };
        job.setSystem(true);

        IWorkspace workspace;
        try {
            workspace = ResourcesPlugin.getWorkspace();
        } catch (IllegalStateException x) {
            // no workspace: nothing to monitor
            return;
        }

        workspace.addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE
                | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_BUILD | IResourceChangeEvent.POST_BUILD);
        CoreModel.getDefault().addCProjectDescriptionListener(descriptionListener,
                CProjectDescriptionEvent.LOADED | CProjectDescriptionEvent.APPLIED);

        // the projects open at start load in the background
        for (IProject project : workspace.getRoot().getProjects()) {
            if (project.isOpen() && hasDescriptionFile(project)) {
                enqueueLoad(project);
            }
        }
    }

    /*
     * Registration
     */

    /**
     * @param listener A listener to be told about project state changes.
     */
    public void addListener(AProjectStateAdapter listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * @param listener A listener no longer to be told.
     */
    public void removeListener(AProjectStateAdapter listener) {
        listeners.remove(listener);
    }

    /**
     * @param interceptor An interceptor of imports and builds.
     */
    public void addInterceptor(IProjectEventInterceptor interceptor) {
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    /**
     * @param interceptor An interceptor no longer to be called.
     */
    public void removeInterceptor(IProjectEventInterceptor interceptor) {
        interceptors.remove(interceptor);
    }

    /*
     * State
     */

    /**
     * @param project A project.
     * @return <code>true</code> if the project's description has loaded and the listeners were told.
     */
    public boolean isLoaded(IProject project) {
        synchronized (lock) {
            return loadedProjects.contains(project);
        }
    }

    /**
     * Makes sure a project is loaded: loads it in the calling thread if nobody does (completing an
     * import not yet handled), else waits for the thread that loads it.
     *
     * @param project The project.
     * @param timeout The longest time to wait for another thread, in milliseconds.
     * @return <code>true</code> if the project is loaded.
     */
    public boolean ensureIsLoaded(IProject project, long timeout) {
        if (project == null) {
            return false;
        }
        if (isLoaded(project)) {
            return true;
        }
        if (claimImport(project)) {
            importProject(project, timeout);
            return isLoaded(project);
        }
        return load(project, timeout);
    }

    /**
     * Tells the interceptors that the given configurations are about to be built, and notes their
     * projects as the ones the next build builds.
     *
     * @param configurations The configurations.
     * @param buildKind The build kind.
     */
    public void interceptBuildEvent(List<IBuildConfiguration> configurations, int buildKind) {
        for (IProjectEventInterceptor interceptor : interceptors) {
            try {
                interceptor.onProjectBuildIntercepted(configurations, buildKind);
            } catch (Exception x) {
                ProjectCorePlugin.log(x);
            }
        }

        Set<IProject> projects = new LinkedHashSet<IProject>();
        for (IBuildConfiguration configuration : configurations) {
            projects.add(configuration.getProject());
        }
        synchronized (lock) {
            interceptedBuildProjects = new ArrayList<IProject>(projects);
        }
    }

    /*
     * Loading and importing
     */

    private boolean load(IProject project, long timeout) {
        long deadline = System.currentTimeMillis() + Math.max(0, timeout);
        synchronized (lock) {
            while (true) {
                if (loadedProjects.contains(project)) {
                    return true;
                }
                if (!project.isOpen()) {
                    return false;
                }
                Thread loader = loadingProjects.get(project);
                if (loader == null) {
                    loadingProjects.put(project, Thread.currentThread());
                    break;
                }
                if (loader == Thread.currentThread()) {
                    // asked by a listener while it is being told about this very load
                    return false;
                }
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    return false;
                }
                try {
                    lock.wait(remaining);
                } catch (InterruptedException x) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }

        boolean isLoaded = false;
        try {
            final ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
            if (projectDescription != null) {
                dispatch("onProjectLoaded", project, new Callback() { //$NON-NLS-1$
                    @Override
                    public void call(AProjectStateAdapter listener) throws CoreException {
                        listener.onProjectLoaded(projectDescription);
                    }
                });
                isLoaded = true;
            }
        } catch (RuntimeException x) {
            ProjectCorePlugin.log(x);
        } finally {
            synchronized (lock) {
                loadingProjects.remove(project);
                if (isLoaded && project.isOpen()) {
                    loadedProjects.add(project);
                }
                lock.notifyAll();
            }
        }
        return isLoaded && isLoaded(project);
    }

    private boolean claimImport(IProject project) {
        synchronized (lock) {
            return pendingImports.remove(project);
        }
    }

    private void interceptImport(IProject project) {
        for (IProjectEventInterceptor interceptor : interceptors) {
            try {
                String message = interceptor.onProjectImportIntercepted(project);
                if (message != null && !message.isEmpty()) {
                    ProjectCorePlugin.log(ProjectCorePlugin.createStatus(IStatus.INFO, 0,
                            NLS.bind(CommonProjectCoreMessages.projectStateMonitor_importIntercepted,
                                    project.getName(), message), null));
                }
            } catch (Exception x) {
                ProjectCorePlugin.log(x);
            }
        }
    }

    private void importProject(final IProject project, long timeout) {
        if (load(project, timeout)) {
            final ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
            if (projectDescription != null) {
                dispatch("onProjectImported", project, new Callback() { //$NON-NLS-1$
                    @Override
                    public void call(AProjectStateAdapter listener) throws CoreException {
                        listener.onProjectImported(projectDescription);
                    }
                });
            }
        }
    }

    private void unload(final IProject project) {
        boolean wasLoaded;
        synchronized (lock) {
            pendingImports.remove(project);
            addedClosedProjects.remove(project);
            wasLoaded = loadedProjects.remove(project);
        }
        if (wasLoaded) {
            dispatch("onProjectUnloaded", project, new Callback() { //$NON-NLS-1$
                @Override
                public void call(AProjectStateAdapter listener) throws CoreException {
                    listener.onProjectUnloaded(project);
                }
            });
        }
    }

    private static boolean hasDescriptionFile(IProject project) {
        if (project.getFile(FILE__CPROJECT).exists()) {
            return true;
        }
        IPath location = project.getLocation();
        return location != null && new File(location.toFile(), FILE__CPROJECT).isFile();
    }

    /*
     * The job
     */

    private void enqueue(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
        job.schedule();
    }

    private void enqueueLoad(final IProject project) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (claimImport(project)) {
                    importProject(project, Long.MAX_VALUE);
                } else {
                    load(project, Long.MAX_VALUE);
                }
            }
        });
    }

    private void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                return;
            }
            try {
                task.run();
            } catch (RuntimeException x) {
                ProjectCorePlugin.log(x);
            }
        }
    }

    /*
     * Events
     */

    private void handleDescriptionEvent(CProjectDescriptionEvent event) {
        final IProject project = event.getProject();
        if (project == null) {
            return;
        }

        if (event.getEventType() == CProjectDescriptionEvent.LOADED) {
            if (!isLoaded(project)) {
                enqueueLoad(project);
            }

        } else if (event.getEventType() == CProjectDescriptionEvent.APPLIED) {
            if (!isLoaded(project)) {
                // e.g. the description of a new project
                if (event.getNewCProjectDescription() != null) {
                    enqueueLoad(project);
                }
                return;
            }

            final ICProjectDescription newDescription = event.getNewCProjectDescription();
            ICProjectDescription oldDescription = event.getOldCProjectDescription();
            if (newDescription == null) {
                return;
            }
            final ICConfigurationDescription newActive = newDescription.getActiveConfiguration();
            final ICConfigurationDescription previousActive = oldDescription == null ? null
                    : oldDescription.getActiveConfiguration();
            if (newActive != null && (previousActive == null || !newActive.getId().equals(previousActive.getId()))) {
                enqueue(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoaded(project)) {
                            dispatch("onActiveConfigurationChanged", project, new Callback() { //$NON-NLS-1$
                                @Override
                                public void call(AProjectStateAdapter listener) throws CoreException {
                                    listener.onActiveConfigurationChanged(newDescription, newActive, previousActive);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        switch (event.getType()) {
        case IResourceChangeEvent.PRE_CLOSE:
        case IResourceChangeEvent.PRE_DELETE:
            if (event.getResource() instanceof IProject) {
                unload((IProject) event.getResource());
            }
            break;

        case IResourceChangeEvent.POST_CHANGE:
            if (event.getDelta() != null) {
                for (IResourceDelta projectDelta : event.getDelta().getAffectedChildren()) {
                    handleProjectDelta(projectDelta);
                }
            }
            break;

        case IResourceChangeEvent.PRE_BUILD:
            handleBuildEvent(event, true);
            break;

        case IResourceChangeEvent.POST_BUILD:
            handleBuildEvent(event, false);
            break;

        default:
            break;
        }
    }

    private void handleProjectDelta(IResourceDelta projectDelta) {
        if (!(projectDelta.getResource() instanceof IProject)) {
            return;
        }
        final IProject project = (IProject) projectDelta.getResource();

        switch (projectDelta.getKind()) {
        case IResourceDelta.ADDED:
            if (!hasDescriptionFile(project)) {
                break;
            }
            boolean isMoved = (projectDelta.getFlags() & IResourceDelta.MOVED_FROM) != 0;
            if (!project.isOpen()) {
                if (!isMoved) {
                    synchronized (lock) {
                        addedClosedProjects.add(project);
                    }
                }
            } else if (isMoved) {
                enqueueLoad(project);
            } else {
                startImport(project);
            }
            break;

        case IResourceDelta.REMOVED:
            unload(project);
            break;

        case IResourceDelta.CHANGED:
            if ((projectDelta.getFlags() & IResourceDelta.OPEN) != 0) {
                if (project.isOpen()) {
                    boolean wasAddedClosed;
                    synchronized (lock) {
                        wasAddedClosed = addedClosedProjects.remove(project);
                    }
                    if (wasAddedClosed && hasDescriptionFile(project)) {
                        startImport(project);
                    } else if (hasDescriptionFile(project)) {
                        enqueueLoad(project);
                    }
                } else {
                    unload(project);
                }
                break;
            }
            if (isLoaded(project)) {
                handleFileDeltas(project, projectDelta);
            }
            break;

        default:
            break;
        }
    }

    /**
     * An existing project came into the workspace: the interceptors run at once, before anyone
     * loads the description; loading and <code>onProjectImported</code> follow in the job (or in
     * {@link #ensureIsLoaded} if that comes first).
     */
    private void startImport(IProject project) {
        interceptImport(project);
        synchronized (lock) {
            pendingImports.add(project);
        }
        enqueueLoad(project);
    }

    private void handleFileDeltas(final IProject project, IResourceDelta projectDelta) {
        try {
            projectDelta.accept(new IResourceDeltaVisitor() {
                @Override
                public boolean visit(IResourceDelta delta) throws CoreException {
                    if (delta.getResource().getType() != IResource.FILE) {
                        return true;
                    }
                    final IFile file = (IFile) delta.getResource();
                    if (delta.getKind() == IResourceDelta.ADDED) {
                        enqueue(new Runnable() {
                            @Override
                            public void run() {
                                if (isLoaded(project)) {
                                    dispatch("onFileAdded", project, new Callback() { //$NON-NLS-1$
                                        @Override
                                        public void call(AProjectStateAdapter listener) throws CoreException {
                                            listener.onFileAdded(file, project);
                                        }
                                    });
                                }
                            }
                        });
                    } else if (delta.getKind() == IResourceDelta.REMOVED) {
                        enqueue(new Runnable() {
                            @Override
                            public void run() {
                                if (isLoaded(project)) {
                                    dispatch("onFileRemoved", project, new Callback() { //$NON-NLS-1$
                                        @Override
                                        public void call(AProjectStateAdapter listener) throws CoreException {
                                            listener.onFileRemoved(file, project);
                                        }
                                    });
                                }
                            }
                        });
                    }
                    return false;
                }
            });
        } catch (CoreException x) {
            ProjectCorePlugin.log(x);
        }
    }

    private void handleBuildEvent(IResourceChangeEvent event, boolean isPreBuild) {
        final int buildKind = event.getBuildKind();
        if (buildKind == IncrementalProjectBuilder.AUTO_BUILD) {
            return;
        }

        List<IProject> projects;
        synchronized (lock) {
            if (isPreBuild) {
                projects = interceptedBuildProjects;
                interceptedBuildProjects = null;
            } else {
                projects = currentBuildProjects;
            }
        }
        if (projects == null) {
            if (event.getSource() instanceof IProject) {
                projects = Arrays.asList((IProject) event.getSource());
            } else {
                projects = new ArrayList<IProject>(Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects()));
            }
        }
        synchronized (lock) {
            currentBuildProjects = isPreBuild ? projects : null;
        }

        for (IProject project : projects) {
            if (!isLoaded(project)) {
                continue;
            }
            final ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
            if (projectDescription == null) {
                continue;
            }
            if (isPreBuild) {
                dispatch("onProjectBuild_Pre", project, new Callback() { //$NON-NLS-1$
                    @Override
                    public void call(AProjectStateAdapter listener) throws CoreException {
                        listener.onProjectBuild_Pre(projectDescription, buildKind);
                    }
                });
            } else {
                dispatch("onProjectBuild_Post", project, new Callback() { //$NON-NLS-1$
                    @Override
                    public void call(AProjectStateAdapter listener) throws CoreException {
                        listener.onProjectBuild_Post(projectDescription, buildKind);
                    }
                });
            }
        }
    }

    /*
     * Dispatching
     */

    private interface Callback {
        void call(AProjectStateAdapter listener) throws CoreException;
    }

    private void dispatch(String eventName, IProject project, Callback callback) {
        for (AProjectStateAdapter listener : listeners) {
            try {
                callback.call(listener);
            } catch (Exception x) {
                ProjectCorePlugin.log(NLS.bind(CommonProjectCoreMessages.projectStateMonitor_listenerError, eventName,
                        project.getName()), x);
            }
        }
    }
}
