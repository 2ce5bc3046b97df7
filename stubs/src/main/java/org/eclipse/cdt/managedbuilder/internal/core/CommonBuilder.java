// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.CommonBuilder (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.AbstractBuildRunner;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The managed builder <code>org.eclipse.cdt.managedbuilder.core.genmakebuilder</code>: hands each
 * build and clean of the active configuration to the builder's build runner, with a new console and
 * itself as marker generator. Auto builds run only with <code>autoBuildEnabled="true"</code>; an
 * incremental build of a configuration marked for rebuild runs as a full one.
 */
public class CommonBuilder extends IncrementalProjectBuilder implements IMarkerGenerator {

    /** A build console: its three streams write one transcript, echoed to System.out when asked. */
    public static class BuildConsole implements IConsole {
        static final Map<IProject, BuildConsole> LAST = new ConcurrentHashMap<IProject, BuildConsole>();
        public static volatile boolean echo = Boolean.getBoolean("cdt.stubs.console.echo");
        private final ByteArrayOutputStream transcript = new ByteArrayOutputStream();
        private final ConsoleOutputStream stream = new ConsoleOutputStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (transcript) {
                    transcript.write(b, off, len);
                }
                if (echo) {
                    System.out.write(b, off, len);
                    System.out.flush();
                }
            }
        });

        /** @return the console of the project's last build, or <code>null</code> */
        public static BuildConsole getLast(IProject project) {
            return LAST.get(project);
        }

        public String getContent() {
            synchronized (transcript) {
                return transcript.toString();
            }
        }

        @Override
        public void start(IProject project) {
            LAST.put(project, this);
        }

        @Override
        public ConsoleOutputStream getOutputStream() {
            return stream;
        }

        /**
         * The info and error streams are the same stream as the output one, so everything lands in
         * one transcript, unlike CDT's build console, which gives each its own stream.
         */
        @Override
        public ConsoleOutputStream getInfoStream() {
            return stream;
        }

        @Override
        public ConsoleOutputStream getErrorStream() {
            return stream;
        }
    }

    @Override
    protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
        IConfiguration cfg = activeConfiguration();
        if (cfg == null || kind == AUTO_BUILD && !"true".equals(((BuildObject) cfg.getBuilder()).getAttribute("autoBuildEnabled", null)))
            return null;
        if (kind != FULL_BUILD && cfg.needsRebuild())
            kind = FULL_BUILD;
        if (invoke(kind, cfg, monitor) && kind == FULL_BUILD)
            cfg.setRebuildState(false);
        return null;
    }

    @Override
    protected void clean(IProgressMonitor monitor) throws CoreException {
        IConfiguration cfg = activeConfiguration();
        if (cfg != null)
            invoke(CLEAN_BUILD, cfg, monitor);
    }

    private IConfiguration activeConfiguration() {
        CProjectDescription des = CProjectDescriptionManager.getInstance().getApplied(getProject());
        return des == null || des.getActiveConfiguration() == null ? null
                : ((CConfigurationDescription) des.getActiveConfiguration()).getConfiguration();
    }

    private boolean invoke(int kind, IConfiguration cfg, IProgressMonitor monitor) throws CoreException {
        IBuilder builder = cfg.getBuilder();
        AbstractBuildRunner runner = builder == null ? null : builder.getBuildRunner();
        if (runner == null) {
            String msg = "No build runner for configuration " + cfg.getName();
            addMarker(null, -1, msg, SEVERITY_ERROR_BUILD, null);
            throw new CoreException(new Status(IStatus.ERROR, ManagedBuildManager.PLUGIN_ID, msg));
        }
        BuildConsole console = new BuildConsole();
        console.start(getProject());
        return runner.invokeBuild(kind, getProject(), cfg, builder, console, this, this, monitor);
    }

    /** Makes a <code>org.eclipse.cdt.core.problem</code> marker (message, severity, line, <code>variable</code>) unless the same one exists. */
    @Override
    public void addMarker(IResource file, int lineNumber, String errorDesc, int severity, String errorVar) {
        IResource r = file != null && file.exists() ? file : getProject();
        int sev = severity == SEVERITY_INFO ? IMarker.SEVERITY_INFO
                : severity == SEVERITY_WARNING ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR;
        try {
            for (IMarker m : r.findMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO))
                if (String.valueOf(errorDesc).equals(m.getAttribute(IMarker.MESSAGE, null))
                        && m.getAttribute(IMarker.LINE_NUMBER, -1) == lineNumber && m.getAttribute(IMarker.SEVERITY, -1) == sev)
                    return;
            IMarker m = r.createMarker(ICModelMarker.C_MODEL_PROBLEM_MARKER);
            m.setAttributes(new String[] { IMarker.MESSAGE, IMarker.SEVERITY, IMarker.LINE_NUMBER, "variable" },
                    new Object[] { errorDesc, sev, lineNumber, errorVar });
        } catch (CoreException e) {
            ManagedBuildManager.log(e);
        }
    }
}
