// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ManagedCommandLineGenerator: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * The default command line generator: fills the pattern's <code>${COMMAND}</code>,
 * <code>${FLAGS}</code>, <code>${OUTPUT_FLAG}</code>, <code>${OUTPUT_PREFIX}</code>,
 * <code>${OUTPUT}</code> and <code>${INPUTS}</code> (parts joined by spaces, null parts empty, the result trimmed).
 */
public class ManagedCommandLineGenerator implements IManagedCommandLineGenerator {

    private static final ManagedCommandLineGenerator INSTANCE = new ManagedCommandLineGenerator();

    public static ManagedCommandLineGenerator getCommandLineGenerator() {
        return INSTANCE;
    }

    private static String join(String[] parts) {
        if (parts == null)
            return ""; //$NON-NLS-1$
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p == null || p.length() == 0)
                continue;
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(p);
        }
        return sb.toString();
    }

    private static String n(String s) {
        return s == null ? "" : s; //$NON-NLS-1$
    }

    @Override
    public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
            String outputFlag, String outputPrefix, String outputName, String[] inputResources,
            String commandLinePattern) {
        String pattern = commandLinePattern == null || commandLinePattern.length() == 0 ? Tool.DEFAULT_PATTERN
                : commandLinePattern;
        String f = join(flags);
        String in = join(inputResources);
        String line = pattern.replace("${COMMAND}", n(commandName)) //$NON-NLS-1$
                .replace("${FLAGS}", f) //$NON-NLS-1$
                .replace("${OUTPUT_FLAG}", n(outputFlag)) //$NON-NLS-1$
                .replace("${OUTPUT_PREFIX}", n(outputPrefix)) //$NON-NLS-1$
                .replace("${OUTPUT}", n(outputName)) //$NON-NLS-1$
                .replace("${INPUTS}", in) //$NON-NLS-1$
                .trim();
        return new ManagedCommandLineInfo(line, pattern, n(commandName), f, n(outputFlag), n(outputPrefix),
                n(outputName), in);
    }
}
