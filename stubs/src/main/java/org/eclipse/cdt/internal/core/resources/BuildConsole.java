// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.resources.BuildConsole: plain host, only the members the project uses.
package org.eclipse.cdt.internal.core.resources;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;

/**
 * A build console: its three streams write into one transcript; the transcript of the last build
 * of each project is kept (see StubHost.getConsoleOutput). When echo is on (system property
 * <code>cdt.stubs.console.echo=true</code> or StubHost.setConsoleEcho), what is written is also
 * printed to System.out.
 */
public class BuildConsole implements IConsole {

    private static final Map<IProject, BuildConsole> LAST = new ConcurrentHashMap<IProject, BuildConsole>();
    private static volatile boolean echo = Boolean.getBoolean("cdt.stubs.console.echo"); //$NON-NLS-1$

    private final StringBuffer transcript = new StringBuffer();
    private final java.io.ByteArrayOutputStream pending = new java.io.ByteArrayOutputStream();
    private final OutputStream sink = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            synchronized (pending) {
                pending.write(b);
                if (b == '\n')
                    drain();
            }
            if (echo)
                System.out.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            synchronized (pending) {
                pending.write(b, off, len);
                drain();
            }
            if (echo) {
                PrintStream out = System.out;
                out.write(b, off, len);
                out.flush();
            }
        }
    };
    private final ConsoleOutputStream out = new ConsoleOutputStream(sink);
    private final ConsoleOutputStream info = new ConsoleOutputStream(sink);
    private final ConsoleOutputStream err = new ConsoleOutputStream(sink);

    private void drain() {
        transcript.append(pending.toString());
        pending.reset();
    }

    public static void setEcho(boolean on) {
        echo = on;
    }

    /** @return the console of the project's last build, or <code>null</code> */
    public static BuildConsole getLast(IProject project) {
        return LAST.get(project);
    }

    @Override
    public void start(IProject project) {
        if (project != null)
            LAST.put(project, this);
    }

    @Override
    public ConsoleOutputStream getOutputStream() {
        return out;
    }

    @Override
    public ConsoleOutputStream getInfoStream() {
        return info;
    }

    @Override
    public ConsoleOutputStream getErrorStream() {
        return err;
    }

    /** @return all that was written to the three streams */
    public String getContent() {
        synchronized (pending) {
            drain();
        }
        return transcript.toString();
    }
}
