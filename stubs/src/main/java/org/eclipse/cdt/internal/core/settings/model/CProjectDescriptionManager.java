// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager: plain host.
package org.eclipse.cdt.internal.core.settings.model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IConvertManagedBuildObject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ExtensionModel;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Keeps the applied description of each open project and its <code>.cproject</code> file.
 * <ul>
 * <li>A description is loaded from <code>.cproject</code> lazily, on the first request for it
 * (getProjectDescription, getBuildInfo, a build, ...). After loading, the configurations whose
 * tool chain (or a super-class) is the <code>fromId</code> of a
 * <code>org.eclipse.cdt.managedbuilder.core.projectConverter</code> are handed to that converter,
 * then listeners get {@link CProjectDescriptionEvent#LOADED} (no old description).</li>
 * <li>A writable description is a copy of the applied one. Setting a description makes it the
 * applied one, writes <code>.cproject</code> (unless {@link #SET_NO_SERIALIZE}) and sends
 * {@link CProjectDescriptionEvent#APPLIED} with the description before (<code>null</code> for a new
 * project).</li>
 * <li>A project that is closed or deleted is forgotten.</li>
 * </ul>
 * Listener exceptions are logged.
 */
public class CProjectDescriptionManager implements ICProjectDescriptionManager {

    public static final String CPROJECT_FILE = ".cproject"; //$NON-NLS-1$

    private static final CProjectDescriptionManager INSTANCE = new CProjectDescriptionManager();

    private static final class ListenerEntry {
        final ICProjectDescriptionListener listener;
        final int mask;

        ListenerEntry(ICProjectDescriptionListener listener, int mask) {
            this.listener = listener;
            this.mask = mask;
        }
    }

    private final Map<IProject, CProjectDescription> applied = new HashMap<IProject, CProjectDescription>();
    private final Map<IProject, byte[]> snapshots = new HashMap<IProject, byte[]>();
    private final List<ListenerEntry> listeners = new CopyOnWriteArrayList<ListenerEntry>();
    private final Map<String, IConvertManagedBuildObject> converters = new HashMap<String, IConvertManagedBuildObject>();
    private IResourceChangeListener resourceListener;

    public static CProjectDescriptionManager getInstance() {
        return INSTANCE;
    }

    private CProjectDescriptionManager() {
    }

    // ------------------------------------------------------------ start and stop

    /** Starts listening to the workspace (called by the bundle activator; harmless when repeated). */
    public synchronized void startup() {
        if (resourceListener != null)
            return;
        IWorkspace ws;
        try {
            ws = ResourcesPlugin.getWorkspace();
        } catch (IllegalStateException e) {
            return;
        }
        resourceListener = new IResourceChangeListener() {
            @Override
            public void resourceChanged(IResourceChangeEvent event) {
                handleResourceChange(event);
            }
        };
        ws.addResourceChangeListener(resourceListener,
                IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
    }

    public synchronized void shutdown() {
        if (resourceListener != null) {
            try {
                ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
            } catch (IllegalStateException e) {
                // workspace gone
            }
            resourceListener = null;
        }
    }

    private void handleResourceChange(IResourceChangeEvent event) {
        if (event.getResource() instanceof IProject)
            forget((IProject) event.getResource());
    }

    private void forget(IProject project) {
        synchronized (this) {
            applied.remove(project);
            snapshots.remove(project);
        }
        MakeCorePlugin.getDefault().getDiscoveryManager().removeDiscoveredInfo(project);
    }

    // ------------------------------------------------------------ descriptions

    private static File cprojectFile(IProject project) {
        IPath loc = project.getLocation();
        return loc == null ? null : loc.append(CPROJECT_FILE).toFile();
    }

    /** @return whether the project's description is loaded */
    public synchronized boolean isLoaded(IProject project) {
        return applied.containsKey(project);
    }

    @Override
    public ICProjectDescription getProjectDescription(IProject project, boolean write) {
        return getProjectDescription(project, write ? GET_WRITABLE : 0);
    }

    @Override
    public ICProjectDescription getProjectDescription(IProject project, int flags) {
        CProjectDescription des = getApplied(project, (flags & GET_IF_LOADDED) == 0);
        if (des == null)
            return null;
        return (flags & GET_WRITABLE) != 0 ? DescriptionXml.copy(des) : des;
    }

    /** @return the applied description, loaded from <code>.cproject</code> when asked and needed */
    public CProjectDescription getApplied(IProject project, boolean load) {
        if (project == null || !project.isAccessible())
            return null;
        synchronized (this) {
            CProjectDescription d = applied.get(project);
            if (d != null || !load)
                return d;
        }
        return load(project);
    }

    private CProjectDescription load(IProject project) {
        File f = cprojectFile(project);
        if (f == null || !f.isFile())
            return null;
        CProjectDescription des;
        synchronized (this) {
            des = applied.get(project);
            if (des != null)
                return des;
            try (InputStream in = new FileInputStream(f)) {
                des = DescriptionXml.read(project, in);
                des.setReadOnly(true);
                applied.put(project, des);
                snapshots.put(project, DescriptionXml.toBytes(des));
            } catch (Exception e) {
                CCorePlugin.log(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID,
                        "Cannot read " + f + ": " + e.getMessage(), e)); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
        }
        runConverters(des);
        fire(CProjectDescriptionEvent.LOADED, project, des, null);
        return des;
    }

    private void runConverters(CProjectDescription des) {
        List<ExtensionModel.Converter> all = ExtensionModel.get().getConverters();
        if (all.isEmpty())
            return;
        for (CConfigurationDescription cd : des.getConfigurationList()) {
            Configuration cfg = cd.getConfiguration();
            if (cfg == null || cfg.getToolChain() == null)
                continue;
            IToolChain tc = cfg.getToolChain();
            converterLoop: for (ExtensionModel.Converter c : all) {
                for (IToolChain a = tc; a != null; a = a.getSuperClass()) {
                    if (c.fromId.equals(a.getId())) {
                        try {
                            IConvertManagedBuildObject conv = getConverter(c);
                            if (conv != null)
                                conv.convert(tc, c.fromId, c.toId, true);
                        } catch (Throwable t) {
                            CCorePlugin.log(t);
                        }
                        break converterLoop;
                    }
                }
            }
        }
    }

    private synchronized IConvertManagedBuildObject getConverter(ExtensionModel.Converter c) throws CoreException {
        String key = c.element.getContributor().getName() + '/' + c.fromId + '/' + c.element.getAttribute("class"); //$NON-NLS-1$
        IConvertManagedBuildObject conv = converters.get(key);
        if (conv == null) {
            Object o = c.element.createExecutableExtension("class"); //$NON-NLS-1$
            if (o instanceof IConvertManagedBuildObject) {
                conv = (IConvertManagedBuildObject) o;
                converters.put(key, conv);
            }
        }
        return conv;
    }

    @Override
    public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) {
        if (loadIfExists) {
            CProjectDescription d = getApplied(project, true);
            if (d != null)
                return DescriptionXml.copy(d);
        }
        return new CProjectDescription(project, new CStorage());
    }

    @Override
    public void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException {
        setProjectDescription(project, des, 0, null);
    }

    @Override
    public void setProjectDescription(IProject project, ICProjectDescription des, int flags, IProgressMonitor monitor)
            throws CoreException {
        if (des == null) {
            forget(project);
            return;
        }
        CProjectDescription d = (CProjectDescription) des;
        byte[] bytes;
        try {
            bytes = DescriptionXml.toBytes(d);
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "Cannot write the description of " //$NON-NLS-1$
                    + project.getName(), e));
        }
        CProjectDescription old;
        byte[] oldBytes;
        synchronized (this) {
            old = applied.get(project);
            oldBytes = snapshots.get(project);
            applied.put(project, d);
            snapshots.put(project, bytes);
        }
        d.setReadOnly(true);
        d.clearModified();
        if ((flags & SET_NO_SERIALIZE) == 0)
            writeFile(project, bytes);
        CProjectDescription oldForEvent = old;
        if (old == d) {
            oldForEvent = null;
            if (oldBytes != null) {
                try {
                    oldForEvent = DescriptionXml.read(project, new ByteArrayInputStream(oldBytes));
                    oldForEvent.setReadOnly(true);
                } catch (Exception e) {
                    CCorePlugin.log(e);
                }
            }
        }
        fire(CProjectDescriptionEvent.APPLIED, project, d, oldForEvent);
    }

    /** Writes <code>.cproject</code> through the workspace, or directly when the workspace refuses. */
    private void writeFile(final IProject project, byte[] bytes) throws CoreException {
        final IFile file = project.getFile(CPROJECT_FILE);
        File f = cprojectFile(project);
        try {
            if (f != null && f.isFile() && file.exists() && Arrays.equals(Files.readAllBytes(f.toPath()), bytes))
                return;
        } catch (java.io.IOException e) {
            // write it
        }
        try {
            if (file.exists())
                file.setContents(new ByteArrayInputStream(bytes), IResource.FORCE, null);
            else
                file.create(new ByteArrayInputStream(bytes), IResource.FORCE, null);
        } catch (CoreException | RuntimeException e) {
            if (f == null)
                throw e;
            try {
                Files.write(f.toPath(), bytes);
            } catch (java.io.IOException x) {
                throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "Cannot write " + f, x)); //$NON-NLS-1$
            }
            WorkspaceJob refresh = new WorkspaceJob("Refreshing " + file.getFullPath()) { //$NON-NLS-1$
                @Override
                public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                    if (project.isAccessible())
                        file.refreshLocal(IResource.DEPTH_ZERO, monitor);
                    return Status.OK_STATUS;
                }
            };
            refresh.setSystem(true);
            refresh.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().refreshRule(file));
            refresh.schedule();
        }
    }

    // ------------------------------------------------------------ listeners

    @Override
    public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
        listeners.add(new ListenerEntry(listener, eventTypes));
    }

    @Override
    public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
        for (ListenerEntry e : new ArrayList<ListenerEntry>(listeners))
            if (e.listener == listener)
                listeners.remove(e);
    }

    private void fire(int type, IProject project, ICProjectDescription newDes, ICProjectDescription oldDes) {
        CProjectDescriptionEvent event = new CProjectDescriptionEvent(type, project, newDes, oldDes);
        for (ListenerEntry e : listeners) {
            if ((e.mask & type) == 0)
                continue;
            try {
                e.listener.handleEvent(event);
            } catch (Throwable t) {
                CCorePlugin.log(t);
            }
        }
    }
}
