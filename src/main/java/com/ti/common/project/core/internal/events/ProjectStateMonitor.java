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
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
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
 * ({@link AProjectStateAdapter}) and interceptors ({@link IProjectEventInterceptor}), from the
 * workspace's resource change events and the project description events:
 * <ul>
 * <li>an existing project coming into the workspace with its <code>.cproject</code> (an import; a
 * project added closed counts when it opens): <code>onProjectImportIntercepted</code> at once, then
 * the load, then <code>onProjectImported</code>;</li>
 * <li>a description loading (projects open at start, opened, imported or created):
 * <code>onProjectLoaded</code>, then {@link #isLoaded(IProject)} is true; a loaded project closed,
 * deleted or removed: <code>onProjectUnloaded</code>;</li>
 * <li>a file added to or removed from a loaded project: <code>onFileAdded</code> /
 * <code>onFileRemoved</code>;</li>
 * <li>a description applied with another active configuration:
 * <code>onActiveConfigurationChanged</code>;</li>
 * <li>a build (not an auto-build): <code>onProjectBuild_Pre</code> / <code>_Post</code> for each
 * loaded project built (those given to {@link #interceptBuildEvent}, else the project built, else
 * all), with the build kind.</li>
 * </ul>
 * Loads, imports, file and configuration events reach the listeners through a job (family
 * {@link #JOB_FAMILY}), one after the other; unloads and builds in the thread of the event.
 * Exceptions of listeners are logged.
 */
public final class ProjectStateMonitor implements IResourceChangeListener {

    /** The family of the job that hands events to the listeners. */
    public static final Object JOB_FAMILY = ProjectStateMonitor.class;

    /** The only instance; it starts listening when created. */
    public static final ProjectStateMonitor INSTANCE = new ProjectStateMonitor();

    private static final String FILE__CPROJECT = ".cproject"; //$NON-NLS-1$

    /** Delay of the loading of the projects open at start (listeners are added right after). */
    private static final long STARTUP_DELAY = 1000;

    private interface Callback {
        void call(AProjectStateAdapter listener) throws CoreException;
    }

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
            return; // no workspace: nothing to monitor
        }
        workspace.addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE
                | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_BUILD | IResourceChangeEvent.POST_BUILD);
        CoreModel.getDefault().addCProjectDescriptionListener(this::handleDescriptionEvent,
                CProjectDescriptionEvent.LOADED | CProjectDescriptionEvent.APPLIED);

        boolean hasStartupTasks = false;
        for (IProject project : workspace.getRoot().getProjects()) {
            if (project.isOpen() && hasDescriptionFile(project)) {
                synchronized (tasks) {
                    tasks.add(createLoadTask(project));
                }
                hasStartupTasks = true;
            }
        }
        if (hasStartupTasks) {
            job.schedule(STARTUP_DELAY);
        }
    }

    /** @param listener A listener to be told about project state changes. */
    public void addListener(AProjectStateAdapter listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** @param listener A listener no longer to be told. */
    public void removeListener(AProjectStateAdapter listener) {
        listeners.remove(listener);
    }

    /** @param interceptor An interceptor of imports and builds. */
    public void addInterceptor(IProjectEventInterceptor interceptor) {
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    /** @param interceptor An interceptor no longer to be called. */
    public void removeInterceptor(IProjectEventInterceptor interceptor) {
        interceptors.remove(interceptor);
    }

    /**
     * @param project A project.
     * @return <code>true</code> if its description has loaded and the listeners were told.
     */
    public boolean isLoaded(IProject project) {
        synchronized (lock) {
            return loadedProjects.contains(project);
        }
    }

    /**
     * Loads a project in the calling thread if nobody does (completing an import not yet handled),
     * else waits for the thread that loads it.
     *
     * @param project The project.
     * @param timeout The longest wait for another thread, in milliseconds.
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
     * Tells the interceptors that the configurations are about to be built; their projects are the
     * ones the next build tells the listeners about.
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
                long remaining = deadline - System.currentTimeMillis();
                // a listener asking about the load it is being told about gets false
                if (loader == Thread.currentThread() || remaining <= 0) {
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
            ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
            if (projectDescription != null) {
                dispatch("onProjectLoaded", project, l -> l.onProjectLoaded(projectDescription)); //$NON-NLS-1$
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

    /**
     * An existing project came in: the interceptors run at once, before the description loads;
     * the load and <code>onProjectImported</code> follow in the job or in {@link #ensureIsLoaded}.
     */
    private void startImport(IProject project) {
        for (IProjectEventInterceptor interceptor : interceptors) {
            try {
                String message = interceptor.onProjectImportIntercepted(project);
                if (message != null && !message.isEmpty()) {
                    ProjectCorePlugin.log(ProjectCorePlugin.createStatus(IStatus.INFO, 0, NLS.bind(
                            CommonProjectCoreMessages.projectStateMonitor_importIntercepted, project.getName(), message),
                            null));
                }
            } catch (Exception x) {
                ProjectCorePlugin.log(x);
            }
        }
        synchronized (lock) {
            pendingImports.add(project);
        }
        enqueue(createLoadTask(project));
    }

    private void importProject(IProject project, long timeout) {
        if (load(project, timeout)) {
            ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
            if (projectDescription != null) {
                dispatch("onProjectImported", project, l -> l.onProjectImported(projectDescription)); //$NON-NLS-1$
            }
        }
    }

    private void unload(IProject project) {
        boolean wasLoaded;
        synchronized (lock) {
            pendingImports.remove(project);
            addedClosedProjects.remove(project);
            wasLoaded = loadedProjects.remove(project);
        }
        if (wasLoaded) {
            dispatch("onProjectUnloaded", project, l -> l.onProjectUnloaded(project)); //$NON-NLS-1$
        }
    }

    private static boolean hasDescriptionFile(IProject project) {
        IPath location = project.getLocation();
        return project.getFile(FILE__CPROJECT).exists()
                || (location != null && new File(location.toFile(), FILE__CPROJECT).isFile());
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

    private Runnable createLoadTask(IProject project) {
        return () -> {
            if (claimImport(project)) {
                importProject(project, Long.MAX_VALUE);
            } else {
                load(project, Long.MAX_VALUE);
            }
        };
    }

    /** Enqueues a callback that only loaded projects get. */
    private void enqueueDispatch(String eventName, IProject project, Callback callback) {
        enqueue(() -> {
            if (isLoaded(project)) {
                dispatch(eventName, project, callback);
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
        IProject project = event.getProject();
        ICProjectDescription newDescription = event.getNewCProjectDescription();
        if (project == null) {
            return;
        }
        if (!isLoaded(project)) {
            // a description loaded, or the one of a new project applied
            if (event.getEventType() == CProjectDescriptionEvent.LOADED || newDescription != null) {
                enqueue(createLoadTask(project));
            }
            return;
        }
        if (event.getEventType() != CProjectDescriptionEvent.APPLIED || newDescription == null) {
            return;
        }
        ICProjectDescription oldDescription = event.getOldCProjectDescription();
        ICConfigurationDescription newActive = newDescription.getActiveConfiguration();
        ICConfigurationDescription previousActive = oldDescription == null ? null
                : oldDescription.getActiveConfiguration();
        if (newActive != null && (previousActive == null || !newActive.getId().equals(previousActive.getId()))) {
            enqueueDispatch("onActiveConfigurationChanged", project, //$NON-NLS-1$
                    l -> l.onActiveConfigurationChanged(newDescription, newActive, previousActive));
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
        case IResourceChangeEvent.POST_BUILD:
            handleBuildEvent(event, event.getType() == IResourceChangeEvent.PRE_BUILD);
            break;
        default:
            break;
        }
    }

    private void handleProjectDelta(IResourceDelta projectDelta) {
        if (!(projectDelta.getResource() instanceof IProject)) {
            return;
        }
        IProject project = (IProject) projectDelta.getResource();

        if (projectDelta.getKind() == IResourceDelta.ADDED) {
            if (!hasDescriptionFile(project)) {
                return;
            }
            boolean isMoved = (projectDelta.getFlags() & IResourceDelta.MOVED_FROM) != 0;
            if (!project.isOpen()) {
                if (!isMoved) {
                    synchronized (lock) {
                        addedClosedProjects.add(project);
                    }
                }
            } else if (isMoved) {
                enqueue(createLoadTask(project));
            } else {
                startImport(project);
            }

        } else if (projectDelta.getKind() == IResourceDelta.REMOVED) {
            unload(project);

        } else if ((projectDelta.getFlags() & IResourceDelta.OPEN) != 0) {
            if (!project.isOpen()) {
                unload(project);
                return;
            }
            boolean wasAddedClosed;
            synchronized (lock) {
                wasAddedClosed = addedClosedProjects.remove(project);
            }
            if (hasDescriptionFile(project)) {
                if (wasAddedClosed) {
                    startImport(project);
                } else {
                    enqueue(createLoadTask(project));
                }
            }

        } else if (isLoaded(project)) {
            try {
                projectDelta.accept(delta -> {
                    if (delta.getResource().getType() != IResource.FILE) {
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
        int buildKind = event.getBuildKind();
        if (buildKind == IncrementalProjectBuilder.AUTO_BUILD) {
            return;
        }

        List<IProject> projects;
        synchronized (lock) {
            projects = isPreBuild ? interceptedBuildProjects : currentBuildProjects;
            interceptedBuildProjects = isPreBuild ? null : interceptedBuildProjects;
        }
        if (projects == null) {
            projects = event.getSource() instanceof IProject ? Arrays.asList((IProject) event.getSource())
                    : Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects());
        }
        synchronized (lock) {
            currentBuildProjects = isPreBuild ? projects : null;
        }

        for (IProject project : projects) {
            ICProjectDescription projectDescription = isLoaded(project)
                    ? CoreModel.getDefault().getProjectDescription(project) : null;
            if (projectDescription == null) {
                continue;
            }
            if (isPreBuild) {
                dispatch("onProjectBuild_Pre", project, l -> l.onProjectBuild_Pre(projectDescription, buildKind)); //$NON-NLS-1$
            } else {
                dispatch("onProjectBuild_Post", project, l -> l.onProjectBuild_Post(projectDescription, buildKind)); //$NON-NLS-1$
            }
        }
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
