// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.makegen.gnu;

/**
 * The GNU makefile generator; here only its static helpers.
 */
public class GnuMakefileGenerator {

    public static final String ECHO = "echo"; //$NON-NLS-1$
    public static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$

    /**
     * @return a shell <code>echo</code> of the text in single quotes (a quote inside becomes
     *         <code>'"'"'</code>), ending with a line break
     */
    public static String escapedEcho(String string) {
        String escaped = string.replace("'", "'\"'\"'"); //$NON-NLS-1$ //$NON-NLS-2$
        return ECHO + " '" + escaped + "'" + NEWLINE; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
