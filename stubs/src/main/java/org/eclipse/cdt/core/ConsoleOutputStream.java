// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.ConsoleOutputStream: plain host, only the members the project uses.
package org.eclipse.cdt.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream of a build console: it keeps what is written and may hand it on to another stream.
 */
public class ConsoleOutputStream extends OutputStream {

    private final StringBuilder content = new StringBuilder();
    private final java.io.ByteArrayOutputStream pending = new java.io.ByteArrayOutputStream();
    private final OutputStream echo;

    public ConsoleOutputStream() {
        this(null);
    }

    /** @param echo a stream that also gets what is written, or <code>null</code> */
    public ConsoleOutputStream(OutputStream echo) {
        this.echo = echo;
    }

    @Override
    public synchronized void write(int b) throws IOException {
        pending.write(b);
        if (b == '\n')
            flushPending();
        if (echo != null)
            echo.write(b);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        pending.write(b, off, len);
        flushPending();
        if (echo != null)
            echo.write(b, off, len);
    }

    public synchronized void write(String msg) throws IOException {
        write(msg.getBytes());
    }

    @Override
    public synchronized void flush() throws IOException {
        flushPending();
        if (echo != null)
            echo.flush();
    }

    private void flushPending() {
        content.append(pending.toString());
        pending.reset();
    }

    /** @return all that was written */
    public synchronized String getContent() {
        flushPending();
        return content.toString();
    }
}
