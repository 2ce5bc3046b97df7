// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager (plain host).
package org.eclipse.cdt.internal.core.settings.model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.managedbuilder.core.IConvertManagedBuildObject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.ExtensionModel;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Keeps the applied description of each open project and its <code>.cproject</code>.
 * <ul>
 * <li>Loaded lazily on the first request (getProjectDescription, getBuildInfo, a build): then each
 * configuration whose tool chain (or a super-class) is a converter's <code>fromId</code> is handed to
 * it (a new instance for each conversion, as CDT makes), then LOADED (old <code>null</code>).</li>
 * <li>A writable description is a copy. Setting one makes it the applied one, writes
 * <code>.cproject</code> unless flag 2 (SET_NO_SERIALIZE), and fires APPLIED with the description
 * before (a copy of its last applied state when the same object is applied again; <code>null</code>
 * for a new project).</li>
 * <li>Closing or deleting a project forgets it. Listener exceptions are logged.</li>
 * </ul>
 */
public class CProjectDescriptionManager {

    private static final CProjectDescriptionManager INSTANCE = new CProjectDescriptionManager();

    private final Map<IProject, CProjectDescription> applied = new HashMap<IProject, CProjectDescription>();
    private final Map<IProject, byte[]> snapshots = new HashMap<IProject, byte[]>();
    private final CopyOnWriteArrayList<Object[]> listeners = new CopyOnWriteArrayList<Object[]>();

    public static CProjectDescriptionManager getInstance() {
        return INSTANCE;
    }

    /** Forgets projects that are closed or deleted (called by the bundle activator). */
    public void startup() {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
            synchronized (this) {
                applied.remove(event.getResource());
                snapshots.remove(event.getResource());
            }
        }, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
    }

    /** @return a writable copy (<code>write</code>) or the applied description; <code>null</code> when none */
    public ICProjectDescription getProjectDescription(IProject project, boolean write) {
        CProjectDescription des = getApplied(project);
        return des == null || !write ? des : DescriptionXml.copy(des);
    }

    /** @param flags 8 (GET_IF_LOADDED): do not load; 4 (GET_WRITABLE): a writable copy */
    public ICProjectDescription getProjectDescription(IProject project, int flags) {
        CProjectDescription des;
        synchronized (this) {
            des = applied.get(project);
        }
        if ((flags & 8) == 0)
            des = getApplied(project);
        return des == null || (flags & 4) == 0 ? des : DescriptionXml.copy(des);
    }

    /** @return the applied description, loaded from <code>.cproject</code> when needed; <code>null</code> when none */
    public CProjectDescription getApplied(IProject project) {
        if (project == null || !project.isAccessible())
            return null;
        CProjectDescription des;
        synchronized (this) {
            des = applied.get(project);
            File f = project.getLocation().append(".cproject").toFile();
            if (des != null || !f.isFile())
                return des;
            try (InputStream in = new FileInputStream(f)) {
                des = DescriptionXml.read(project, in);
                des.setReadOnly(true);
                applied.put(project, des);
                snapshots.put(project, DescriptionXml.toBytes(des));
            } catch (Exception e) {
                CCorePlugin.log(new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "Cannot read " + f, e)));
                return null;
            }
        }
        for (CConfigurationDescription cd : des.getConfigurationList())
            convert(cd.getConfiguration().getToolChain());
        fire(CProjectDescriptionEvent.LOADED, project, des, null);
        return des;
    }

    private void convert(IToolChain tc) {
        for (IConfigurationElement c : ExtensionModel.get().getConverters())
            for (IToolChain a = tc; a != null; a = a.getSuperClass())
                if (a.getId().equals(c.getAttribute("fromId"))) {
                    try {
                        ((IConvertManagedBuildObject) c.createExecutableExtension("class")).convert(tc,
                                c.getAttribute("fromId"), c.getAttribute("toId"), true);
                    } catch (Exception e) {
                        CCorePlugin.log(e);
                    }
                    return;
                }
    }

    /** @return a new writable description whose configurations derive from the project type's (see StubHost) */
    public CProjectDescription createProjectDescription(IProject project, String projectTypeId) {
        return new CProjectDescription(project, projectTypeId);
    }

    public void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException {
        setProjectDescription(project, des, 0, null);
    }

    /** @param flags 2 (SET_NO_SERIALIZE): do not write <code>.cproject</code> */
    public void setProjectDescription(IProject project, ICProjectDescription des, int flags, IProgressMonitor monitor)
            throws CoreException {
        CProjectDescription d = (CProjectDescription) des;
        byte[] bytes;
        CProjectDescription old;
        byte[] oldBytes;
        try {
            bytes = DescriptionXml.toBytes(d);
            synchronized (this) {
                old = applied.put(project, d);
                oldBytes = snapshots.put(project, bytes);
            }
            if (old == d)
                old = oldBytes == null ? null : DescriptionXml.read(project, new ByteArrayInputStream(oldBytes));
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "Cannot write the description of " + project.getName(), e));
        }
        d.setReadOnly(true);
        if (old != null)
            old.setReadOnly(true);
        if ((flags & 2) == 0)
            write(project, bytes);
        fire(CProjectDescriptionEvent.APPLIED, project, d, old);
    }

    /** Writes <code>.cproject</code> through the workspace when it changed; directly (and refreshed later) when the workspace refuses. */
    private void write(IProject project, byte[] bytes) throws CoreException {
        IFile file = project.getFile(".cproject");
        File f = file.getLocation().toFile();
        try {
            if (file.exists() && f.isFile() && Arrays.equals(Files.readAllBytes(f.toPath()), bytes))
                return;
            if (file.exists())
                file.setContents(new ByteArrayInputStream(bytes), IResource.FORCE, null);
            else
                file.create(new ByteArrayInputStream(bytes), IResource.FORCE, null);
        } catch (Exception e) {
            try {
                Files.write(f.toPath(), bytes);
            } catch (java.io.IOException x) {
                throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "Cannot write " + f, x));
            }
            WorkspaceJob refresh = new WorkspaceJob("Refreshing " + file.getFullPath()) {
                @Override
                public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                    if (file.getProject().isAccessible())
                        file.refreshLocal(IResource.DEPTH_ZERO, monitor);
                    return Status.OK_STATUS;
                }
            };
            refresh.setSystem(true);
            refresh.setRule(file.getParent());
            refresh.schedule();
        }
    }

    public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
        listeners.add(new Object[] { listener, eventTypes });
    }

    public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
        listeners.removeIf(l -> l[0] == listener);
    }

    private void fire(int type, IProject project, ICProjectDescription newDes, ICProjectDescription oldDes) {
        CProjectDescriptionEvent event = new CProjectDescriptionEvent(type, project, newDes, oldDes);
        for (Object[] l : listeners)
            if (((Integer) l[1] & type) != 0)
                try {
                    ((ICProjectDescriptionListener) l[0]).handleEvent(event);
                } catch (Throwable t) {
                    CCorePlugin.log(t);
                }
    }
}
