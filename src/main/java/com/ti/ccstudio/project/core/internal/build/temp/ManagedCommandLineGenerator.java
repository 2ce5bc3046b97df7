package com.ti.ccstudio.project.core.internal.build.temp;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Plain managed command line generator: the tool's command line pattern with its variables replaced.
 */
public class ManagedCommandLineGenerator implements IManagedCommandLineGenerator
{
    private static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG}${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}"; //$NON-NLS-1$

    /** Fills the pattern; an input or output name with a blank is quoted unless quoted or a make reference. */
    @Override
    public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
        String outputFlag, String outputPrefix, String outputName, String[] inputResources, String commandLinePattern)
    {
        String output = quoteIfNeeded(outputName);
        String line = (commandLinePattern == null || commandLinePattern.trim().isEmpty()) ? DEFAULT_PATTERN : commandLinePattern;
        line = replace(line, "COMMAND", commandName); //$NON-NLS-1$
        line = replace(line, "FLAGS", join(flags, false)); //$NON-NLS-1$
        line = replace(line, "OUTPUT_FLAG", output.isEmpty() ? null : outputFlag); //$NON-NLS-1$
        line = replace(line, "OUTPUT_PREFIX", output.isEmpty() ? null : outputPrefix); //$NON-NLS-1$
        line = replace(line, "OUTPUT", output); //$NON-NLS-1$
        String commandLine = replace(line, "INPUTS", join(inputResources, true)).trim(); //$NON-NLS-1$
        return () -> commandLine;
    }

    private static String replace(String pattern, String name, String value)
    {
        String token = "${" + name + "}"; //$NON-NLS-1$ //$NON-NLS-2$
        if (value != null && !value.isEmpty())
            return pattern.replace(token, value);
        // an empty part takes its following blank with it
        return pattern.replace(token + " ", "").replace(token, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static String join(String[] items, boolean quote)
    {
        StringBuilder sb = new StringBuilder();
        for (String item : (items != null) ? items : new String[0])
        {
            String text = (item != null) ? item.trim() : ""; //$NON-NLS-1$
            if (!text.isEmpty())
                sb.append(sb.length() > 0 ? " " : "").append(quote ? quoteIfNeeded(text) : text); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return sb.toString();
    }

    private static String quoteIfNeeded(String s)
    {
        if (s == null)
            return ""; //$NON-NLS-1$
        boolean plain = s.startsWith("\"") || s.startsWith("$(") || (s.indexOf(' ') < 0 && s.indexOf('\t') < 0); //$NON-NLS-1$ //$NON-NLS-2$
        return plain ? s : "\"" + s + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
