// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ManagedCommandLineGenerator (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

/** The default command line generator: fills the pattern's variables (list parts joined by spaces, the result trimmed). */
public class ManagedCommandLineGenerator implements IManagedCommandLineGenerator {

    private static String s(String v) {
        return v == null ? "" : v;
    }

    private static String join(String[] parts) {
        return parts == null ? "" : String.join(" ", parts).trim();
    }

    @Override
    public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
            String outputFlag, String outputPrefix, String outputName, String[] inputResources, String commandLinePattern) {
        String pattern = commandLinePattern == null || commandLinePattern.isEmpty() ? Tool.DEFAULT_PATTERN : commandLinePattern;
        String line = pattern.replace("${COMMAND}", s(commandName)).replace("${FLAGS}", join(flags))
                .replace("${OUTPUT_FLAG}", s(outputFlag)).replace("${OUTPUT_PREFIX}", s(outputPrefix))
                .replace("${OUTPUT}", s(outputName)).replace("${INPUTS}", join(inputResources)).trim();
        // The returned info holds only the finished line; CDT's ManagedCommandLineInfo also keeps
        // the command name, flags, output parts and inputs it was given.
        return () -> line;
    }
}
