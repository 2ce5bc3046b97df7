/*
 * Watches workspace resource changes and CDT project description events, and tracks which projects
 * with a .cproject file have a loaded description. It forwards load, import, unload, active
 * configuration, file and build events to registered listeners and interceptors. Loads, imports,
 * file events and configuration changes are queued as tasks and run in order by one system job;
 * unloads, build events and import interception run on the thread that reports the event. The load
 * state lives in concurrent sets plus a map of loading threads. That map's monitor also guards the
 * build project lists and lets waiters block until a load ends.
 */
package com.ti.common.project.core.internal.events;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/** Tells listeners and interceptors about project events (all but unloads and builds through a job, in order). */
public final class ProjectStateMonitor implements IResourceChangeListener {

    /** The family of the job that hands events to the listeners. */
    public static final Object JOB_FAMILY = ProjectStateMonitor.class;

    /** The only instance; it listens from its creation. */
    public static final ProjectStateMonitor INSTANCE = new ProjectStateMonitor();

    /**
     * Takes the listener as its argument, so a single dispatch loop serves every event kind and
     * may throw CoreException.
     */
    private interface Callback {
        void call(AProjectStateAdapter listener) throws CoreException;
    }

    /**
     * Copy-on-write lists let dispatch iterate while other threads add listeners or interceptors;
     * addIfAbsent keeps each one only once.
     */
    private final CopyOnWriteArrayList<AProjectStateAdapter> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<IProjectEventInterceptor> interceptors = new CopyOnWriteArrayList<>();

    /**
     * Projects whose description has loaded; pendingImports holds projects whose import is
     * reported after their next successful load.
     */
    private final Set<IProject> loadedProjects = ConcurrentHashMap.newKeySet();
    private final Set<IProject> pendingImports = ConcurrentHashMap.newKeySet();
    /** Projects added closed with a <code>.cproject</code>: imported when they open. */
    private final Set<IProject> addedClosedProjects = ConcurrentHashMap.newKeySet();
    /** Guards the state below; notified when a load ends. */
    private final Map<IProject, Thread> loadingProjects = new HashMap<>();
    /**
     * The projects named by the last interceptBuildEvent call, taken by the next PRE_BUILD;
     * currentBuildProjects keeps the pre-build list for the matching POST_BUILD. Both are guarded
     * by loadingProjects.
     */
    private List<IProject> interceptedBuildProjects;
    private List<IProject> currentBuildProjects;

    /**
     * Tasks run by the job in insertion order.
     */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Job job = new Job(CommonProjectCoreMessages.projectStateMonitor_jobName) {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // Drains until the queue is empty; a task's RuntimeException is logged and the loop
            // goes on with the next task.
            for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
                try {
                    task.run();
                } catch (RuntimeException x) {
                    ProjectCorePlugin.log(x);
                }
            }
            return Status.OK_STATUS;
        }

        @Override
        public boolean belongsTo(Object family) {
            // Lets callers find or join this job by JOB_FAMILY.
            return family == JOB_FAMILY;
        }
    };

    private ProjectStateMonitor() {
        job.setSystem(true);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // Pre-close and pre-delete events give unloads, post-change events give adds, opens and
        // file changes, and pre- and post-build events give build callbacks.
        workspace.addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE
                | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_BUILD | IResourceChangeEvent.POST_BUILD);
        // LOADED and APPLIED description events start loads of unloaded projects and report active
        // configuration changes.
        CoreModel.getDefault().addCProjectDescriptionListener(this::handleDescriptionEvent,
                CProjectDescriptionEvent.LOADED | CProjectDescriptionEvent.APPLIED);
        for (IProject project : workspace.getRoot().getProjects()) {
            if (project.isOpen() && hasDescriptionFile(project)) {
                // Projects already open with a .cproject are queued for a plain load without
                // import; the Long.MAX_VALUE timeout waits as long as another thread loads the
                // same project.
                tasks.add(() -> load(project, Long.MAX_VALUE));
            }
        }
        job.schedule(1000); // the listeners are added right after
    }

    /** Adds a listener of project state changes. */
    public void addListener(AProjectStateAdapter listener) {
        listeners.addIfAbsent(listener);
    }

    /** Adds an interceptor of imports and builds. */
    public void addInterceptor(IProjectEventInterceptor interceptor) {
        interceptors.addIfAbsent(interceptor);
    }

    /** @return <code>true</code> if the project's description has loaded (its listeners are told right then). */
    public boolean isLoaded(IProject project) {
        return loadedProjects.contains(project);
    }

    /** @return <code>true</code> once loaded, here if nobody loads it, else waiting up to the timeout (ms). */
    public boolean ensureIsLoaded(IProject project, long timeout) {
        // A project that is not loaded yet is loaded on the calling thread, and any pending import
        // is completed. If another thread is loading it, this waits up to the timeout. The result
        // is false at once if the project is closed or this thread is already loading it.
        return isLoaded(project) || loadTask(project, timeout);
    }

    /** Tells the interceptors about the build of the configurations; their projects are those the next build tells. */
    public void interceptBuildEvent(List<IBuildConfiguration> configurations, int buildKind) {
        for (IProjectEventInterceptor interceptor : interceptors) {
            try {
                interceptor.onProjectBuildIntercepted(configurations, buildKind);
            } catch (Exception x) {
                ProjectCorePlugin.log(x);
            }
        }
        // Distinct projects in configuration order; two configurations of project P give the list
        // [P].
        List<IProject> projects = configurations.stream().map(IBuildConfiguration::getProject).distinct()
                .collect(Collectors.toList());
        synchronized (loadingProjects) {
            // Replaces any list left by an earlier call that no build has taken.
            interceptedBuildProjects = projects;
        }
    }

    private boolean load(IProject project, long timeout) {
        // Capping the timeout at half of Long.MAX_VALUE keeps the sum from overflowing, so a
        // Long.MAX_VALUE timeout means waiting practically forever.
        long deadline = System.currentTimeMillis() + Math.min(timeout, Long.MAX_VALUE / 2);
        synchronized (loadingProjects) {
            // Under the lock, each pass ends in one of three ways: the project is found loaded,
            // this thread claims the load, or it waits for the current loader to finish.
            while (!loadedProjects.contains(project)) {
                Thread loader = loadingProjects.get(project);
                long remaining = deadline - System.currentTimeMillis();
                // Gives up if the project is closed, if this thread already loads it (a nested
                // call would otherwise wait on itself), or if another loader still runs past the
                // deadline.
                if (!project.isOpen() || loader == Thread.currentThread() || (loader != null && remaining <= 0)) {
                    return false;
                }
                if (loader == null) {
                    // Claims the load; the break leaves the loop with this thread recorded as the
                    // loader.
                    loadingProjects.put(project, Thread.currentThread());
                    break;
                }
                try {
                    // Here remaining is always positive, because a waiter at or past the deadline
                    // returned above, and wait(0) would block with no limit. The wait releases the
                    // lock and is woken by the notifyAll at the end of any load.
                    loadingProjects.wait(remaining);
                } catch (InterruptedException x) {
                    // Restores the interrupt flag so callers still see the interruption.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            // True when the loop ended because another thread finished loading, not because of the
            // break.
            if (loadedProjects.contains(project)) {
                return true;
            }
        }

        ICProjectDescription description = null;
        try {
            // The description is fetched outside the lock, so waiters and loads of other projects
            // are not blocked meanwhile.
            description = CoreModel.getDefault().getProjectDescription(project);
            if (description != null) {
                // loaded before the listeners hear of it: the jobs they start see a loaded project
                loadedProjects.add(project);
                ICProjectDescription d = description;
                dispatch("onProjectLoaded", project, l -> l.onProjectLoaded(d)); //$NON-NLS-1$
            }
        } finally {
            synchronized (loadingProjects) {
                loadingProjects.remove(project);
                // The flag is cleared when no description came or the project closed during the
                // load, so a later load tries again. All waiters are woken either way.
                if (description == null || !project.isOpen()) {
                    loadedProjects.remove(project);
                }
                loadingProjects.notifyAll();
            }
        }
        return isLoaded(project);
    }

    /** Loads the project, completing its import if one is pending. */
    private boolean loadTask(IProject project, long timeout) {
        // Removing the mark before loading means only one caller sees true, so the import is
        // reported at most once.
        boolean isImport = pendingImports.remove(project);
        if (load(project, timeout) && isImport) {
            ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project);
            // onProjectImported always follows the onProjectLoaded of the same load.
            dispatch("onProjectImported", project, l -> l.onProjectImported(description)); //$NON-NLS-1$
        }
        return isLoaded(project);
    }

    /** An existing project came in: the interceptors run before its description loads. */
    private void startImport(IProject project) {
        // Interceptors run on the thread of the resource event, before any load of the project is
        // queued.
        for (IProjectEventInterceptor interceptor : interceptors) {
            try {
                String message = interceptor.onProjectImportIntercepted(project);
                // Only a non-empty message is logged, as INFO with the project name.
                if (message != null && !message.isEmpty()) {
                    ProjectCorePlugin.log(ProjectCorePlugin.createStatus(IStatus.INFO, 0, NLS.bind(
                            CommonProjectCoreMessages.projectStateMonitor_importIntercepted, project.getName(), message),
                            null));
                }
            } catch (Exception x) {
                ProjectCorePlugin.log(x);
            }
        }
        // Marked before the load is queued, so the queued loadTask sees the pending import.
        pendingImports.add(project);
        enqueueLoad(project);
    }

    private void unload(IProject project) {
        // Forgets the pending import and the closed-add mark, so a reopened project loads without
        // import. Listeners hear of the unload only if the project had loaded.
        pendingImports.remove(project);
        addedClosedProjects.remove(project);
        if (loadedProjects.remove(project)) {
            dispatch("onProjectUnloaded", project, l -> l.onProjectUnloaded(project)); //$NON-NLS-1$
        }
    }

    private static boolean hasDescriptionFile(IProject project) {
        // A project without a local location counts as having no description file.
        return project.getLocation() != null && project.getLocation().append(".cproject").toFile().isFile(); //$NON-NLS-1$
    }

    private void enqueue(Runnable task) {
        tasks.add(task);
        // Every enqueue schedules the job, so queued tasks are drained soon after they are added.
        job.schedule();
    }

    private void enqueueLoad(IProject project) {
        enqueue(() -> loadTask(project, Long.MAX_VALUE));
    }

    /** Enqueues a callback that only a loaded project gets. */
    private void enqueueDispatch(String eventName, IProject project, Callback callback) {
        enqueue(() -> {
            // Checked when the task runs rather than when it is queued, so events of a project
            // unloaded in between are dropped.
            if (isLoaded(project)) {
                dispatch(eventName, project, callback);
            }
        });
    }

    private void handleDescriptionEvent(CProjectDescriptionEvent event) {
        IProject project = event.getProject();
        ICProjectDescription newDescription = event.getNewCProjectDescription();
        if (project == null) {
            return;
        }
        // For an unloaded project, a LOADED event or an APPLIED event with a new description
        // queues a load; every other event is ignored.
        if (!isLoaded(project)) {
            // a description loaded, or the one of a new project applied
            if (event.getEventType() == CProjectDescriptionEvent.LOADED || newDescription != null) {
                enqueueLoad(project);
            }
        } else if (event.getEventType() == CProjectDescriptionEvent.APPLIED && newDescription != null) {
            ICProjectDescription oldDescription = event.getOldCProjectDescription();
            ICConfigurationDescription newActive = newDescription.getActiveConfiguration();
            ICConfigurationDescription oldActive = oldDescription == null ? null
                    : oldDescription.getActiveConfiguration();
            // Reported only when the active configuration's id differs or there was none before;
            // switching from Debug to Release gives new Release and previous Debug.
            if (newActive != null && (oldActive == null || !newActive.getId().equals(oldActive.getId()))) {
                enqueueDispatch("onActiveConfigurationChanged", project, //$NON-NLS-1$
                        l -> l.onActiveConfigurationChanged(newDescription, newActive, oldActive));
            }
        }
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        int type = event.getType();
        if (type == IResourceChangeEvent.PRE_CLOSE || type == IResourceChangeEvent.PRE_DELETE) {
            if (event.getResource() instanceof IProject) {
                // Runs before the close or delete happens, on the event thread, so listeners still
                // see the project's resources.
                unload((IProject) event.getResource());
            }
        } else if (type == IResourceChangeEvent.POST_CHANGE) {
            // The children of the workspace root delta are the project deltas.
            IResourceDelta[] projectDeltas = event.getDelta() == null ? new IResourceDelta[0]
                    : event.getDelta().getAffectedChildren();
            for (IResourceDelta projectDelta : projectDeltas) {
                handleProjectDelta(projectDelta);
            }
        } else if (event.getBuildKind() != IncrementalProjectBuilder.AUTO_BUILD) {
            // What remains are PRE_BUILD and POST_BUILD events; auto builds are not reported.
            handleBuildEvent(event, type == IResourceChangeEvent.PRE_BUILD);
        }
    }

    private void handleProjectDelta(IResourceDelta projectDelta) {
        IProject project = (IProject) projectDelta.getResource();
        int flags = projectDelta.getFlags();
        if (projectDelta.getKind() == IResourceDelta.ADDED) {
            if (!hasDescriptionFile(project)) {
                return;
            }
            // A project moved from elsewhere is loaded without import. A new closed project is
            // remembered, unless moved, and imported when it opens.
            boolean isMoved = (flags & IResourceDelta.MOVED_FROM) != 0;
            if (!project.isOpen()) {
                if (!isMoved) {
                    addedClosedProjects.add(project);
                }
            } else if (isMoved) {
                enqueueLoad(project);
            } else {
                startImport(project);
            }
        } else if (projectDelta.getKind() == IResourceDelta.REMOVED
                || ((flags & IResourceDelta.OPEN) != 0 && !project.isOpen())) {
            // Removal, or an OPEN flag on a project that is now closed, counts as a close.
            unload(project);
        } else if ((flags & IResourceDelta.OPEN) != 0) {
            // Removed in every case, so the mark lasts only until the first open.
            boolean wasAddedClosed = addedClosedProjects.remove(project);
            if (hasDescriptionFile(project)) {
                if (wasAddedClosed) {
                    startImport(project);
                } else {
                    enqueueLoad(project);
                }
            }
        } else if (isLoaded(project)) {
            try {
                // Walks folders and reports each added or removed file; changed files are not
                // reported, and returning false stops the walk at each file.
                projectDelta.accept(delta -> {
                    if (!(delta.getResource() instanceof IFile)) {
                        return true;
                    }
                    IFile file = (IFile) delta.getResource();
                    if (delta.getKind() == IResourceDelta.ADDED) {
                        enqueueDispatch("onFileAdded", project, l -> l.onFileAdded(file, project)); //$NON-NLS-1$
                    } else if (delta.getKind() == IResourceDelta.REMOVED) {
                        enqueueDispatch("onFileRemoved", project, l -> l.onFileRemoved(file, project)); //$NON-NLS-1$
                    }
                    return false;
                });
            } catch (CoreException x) {
                ProjectCorePlugin.log(x);
            }
        }
    }

    private void handleBuildEvent(IResourceChangeEvent event, boolean isPreBuild) {
        List<IProject> projects;
        synchronized (loadingProjects) {
            // PRE_BUILD takes the intercepted list, and POST_BUILD takes the list its PRE_BUILD
            // stored.
            projects = isPreBuild ? interceptedBuildProjects : currentBuildProjects;
            if (projects == null) {
                // Without a list, the event's source project is used, or else every project of the
                // workspace.
                projects = event.getSource() instanceof IProject ? Arrays.asList((IProject) event.getSource())
                        : Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects());
            }
            // A pre-build consumes the intercepted list and stores its own for the post-build. A
            // post-build clears that stored list, so each pair of lists spans exactly one build.
            interceptedBuildProjects = isPreBuild ? null : interceptedBuildProjects;
            currentBuildProjects = isPreBuild ? projects : null;
        }
        for (IProject project : projects) {
            // Only loaded projects that have a description are told; closed and non-CDT projects
            // are skipped.
            ICProjectDescription d = isLoaded(project) ? CoreModel.getDefault().getProjectDescription(project) : null;
            if (d != null && isPreBuild) {
                dispatch("onProjectBuild_Pre", project, l -> l.onProjectBuild_Pre(d, event.getBuildKind())); //$NON-NLS-1$
            } else if (d != null) {
                dispatch("onProjectBuild_Post", project, l -> l.onProjectBuild_Post(d, event.getBuildKind())); //$NON-NLS-1$
            }
        }
    }

    private void dispatch(String eventName, IProject project, Callback callback) {
        // Listeners are called in the order they were added. An exception is logged with the event
        // and project names, and the next listener still runs.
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
