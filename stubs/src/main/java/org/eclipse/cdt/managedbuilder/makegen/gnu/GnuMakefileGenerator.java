// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator (plain host).
package org.eclipse.cdt.managedbuilder.makegen.gnu;

/** The GNU makefile generator; here only its static helper. */
public class GnuMakefileGenerator {

    /** @return <code>echo '&lt;text&gt;'</code> (a quote inside becomes <code>'"'"'</code>) and a line break */
    public static String escapedEcho(String string) {
        return "echo '" + string.replace("'", "'\"'\"'") + "'" + System.lineSeparator();
    }
}
