// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.ConsoleOutputStream (plain host).
package org.eclipse.cdt.core;

import java.io.IOException;
import java.io.OutputStream;

/** A stream of a build console: it hands what is written on to the console's transcript. */
public class ConsoleOutputStream extends OutputStream {

    private final OutputStream out;

    public ConsoleOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
