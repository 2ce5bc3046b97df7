package com.ti.ccstudio.project.core.internal.build.temp;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Plain managed command line generator: the command line is the tool's command line pattern
 * with its variables replaced by the command, flags, output and inputs.
 * <p>
 * The pattern variables are <code>${COMMAND}</code>, <code>${FLAGS}</code>,
 * <code>${OUTPUT_FLAG}</code>, <code>${OUTPUT_PREFIX}</code>, <code>${OUTPUT}</code> and
 * <code>${INPUTS}</code> (case-insensitive); a null or blank pattern stands for
 * {@link #DEFAULT_PATTERN}.
 * </p>
 */
public class ManagedCommandLineGenerator implements IManagedCommandLineGenerator
{
    /** The pattern used when the tool gives none. */
    public static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG}${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}"; //$NON-NLS-1$

    private static final String VAR_COMMAND = "COMMAND"; //$NON-NLS-1$
    private static final String VAR_FLAGS = "FLAGS"; //$NON-NLS-1$
    private static final String VAR_OUTPUT_FLAG = "OUTPUT_FLAG"; //$NON-NLS-1$
    private static final String VAR_OUTPUT_PREFIX = "OUTPUT_PREFIX"; //$NON-NLS-1$
    private static final String VAR_OUTPUT = "OUTPUT"; //$NON-NLS-1$
    private static final String VAR_INPUTS = "INPUTS"; //$NON-NLS-1$

    private static final String STR_EMPTY = ""; //$NON-NLS-1$
    private static final String STR_SPACE = " "; //$NON-NLS-1$
    private static final String STR_QUOTE = "\""; //$NON-NLS-1$

    /**
     * Generates the command line of one tool invocation.
     * <p>
     * Null arguments count as empty. Flags are joined with single spaces, empty flags dropped.
     * An input or output name that holds a blank is quoted unless it is already quoted or is a
     * make reference (starts with <code>$(</code>).
     * </p>
     */
    @Override
    public IManagedCommandLineInfo generateCommandLineInfo(ITool tool,
        String commandName, String[] flags, String outputFlag,
        String outputPrefix, String outputName, String[] inputResources,
        String commandLinePattern)
    {
        if (commandLinePattern == null || commandLinePattern.trim().isEmpty())
            commandLinePattern = DEFAULT_PATTERN;

        String command = nonNull(commandName);
        String flagsText = join(flags, false);
        String outFlag = nonNull(outputFlag);
        String outPrefix = nonNull(outputPrefix);
        String output = quoteIfNeeded(nonNull(outputName));
        String inputsText = join(inputResources, true);

        // Without an output name the output flag and prefix are left out too; a dangling "-o"
        // would take the first input as the output.
        if (output.isEmpty())
        {
            outFlag = STR_EMPTY;
            outPrefix = STR_EMPTY;
        }

        String commandLine = commandLinePattern;
        commandLine = replaceVariable(commandLine, VAR_COMMAND, command);
        commandLine = replaceVariable(commandLine, VAR_FLAGS, flagsText);
        // OUTPUT_FLAG and OUTPUT_PREFIX before OUTPUT, whose name is their prefix
        commandLine = replaceVariable(commandLine, VAR_OUTPUT_FLAG, outFlag);
        commandLine = replaceVariable(commandLine, VAR_OUTPUT_PREFIX, outPrefix);
        commandLine = replaceVariable(commandLine, VAR_OUTPUT, output);
        commandLine = replaceVariable(commandLine, VAR_INPUTS, inputsText);
        commandLine = squeeze(commandLine);

        return new CommandLineInfo(commandLine, commandLinePattern, command, flagsText,
            outFlag, outPrefix, output, inputsText);
    }

    private static String nonNull(String s)
    {
        return (s == null) ? STR_EMPTY : s;
    }

    private static String join(String[] items, boolean quote)
    {
        if (items == null)
            return STR_EMPTY;
        StringBuilder sb = new StringBuilder();
        for (String item : items)
        {
            if (item == null || item.trim().isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append(STR_SPACE);
            sb.append(quote ? quoteIfNeeded(item.trim()) : item);
        }
        return sb.toString();
    }

    private static String quoteIfNeeded(String s)
    {
        if (s.isEmpty() || s.startsWith(STR_QUOTE) || s.startsWith("$(")) //$NON-NLS-1$
            return s;
        if (s.indexOf(' ') < 0 && s.indexOf('\t') < 0)
            return s;
        return STR_QUOTE + s + STR_QUOTE;
    }

    /**
     * Replaces <code>${name}</code> in any letter case.
     */
    private static String replaceVariable(String text, String name, String value)
    {
        String token = "${" + name + "}"; //$NON-NLS-1$ //$NON-NLS-2$
        StringBuilder sb = new StringBuilder();
        int from = 0;
        while (true)
        {
            int i = indexOfIgnoreCase(text, token, from);
            if (i < 0)
                break;
            sb.append(text, from, i).append(value);
            from = i + token.length();
        }
        sb.append(text.substring(from));
        return sb.toString();
    }

    private static int indexOfIgnoreCase(String text, String token, int from)
    {
        for (int i = from; i + token.length() <= text.length(); i++)
        {
            if (text.regionMatches(true, i, token, 0, token.length()))
                return i;
        }
        return -1;
    }

    /**
     * Collapses the runs of blanks that empty pattern parts leave (outside quotes), on each
     * line of a command that may span several recipe lines, and trims the ends.
     */
    private static String squeeze(String commandLine)
    {
        StringBuilder sb = new StringBuilder();
        char quote = 0;
        boolean lineStart = true;
        for (int i = 0; i < commandLine.length(); i++)
        {
            char c = commandLine.charAt(i);
            if (c == '\n')
            {
                quote = 0;
                lineStart = true;
                sb.append(c);
                continue;
            }
            if (quote == 0 && c == ' ' && (lineStart || sb.charAt(sb.length() - 1) == ' '))
                continue;
            if (c != '\t')
                lineStart = false;
            if (quote == 0 && (c == '"' || c == '\''))
                quote = c;
            else if (c == quote)
                quote = 0;
            sb.append(c);
        }
        return sb.toString().trim();
    }

    /**
     * The parts of one generated command line.
     */
    private static final class CommandLineInfo implements IManagedCommandLineInfo
    {
        private final String commandLine;
        private final String commandLinePattern;
        private final String commandName;
        private final String flags;
        private final String outputFlag;
        private final String outputPrefix;
        private final String output;
        private final String inputs;

        CommandLineInfo(String commandLine, String commandLinePattern, String commandName,
            String flags, String outputFlag, String outputPrefix, String output, String inputs)
        {
            this.commandLine = commandLine;
            this.commandLinePattern = commandLinePattern;
            this.commandName = commandName;
            this.flags = flags;
            this.outputFlag = outputFlag;
            this.outputPrefix = outputPrefix;
            this.output = output;
            this.inputs = inputs;
        }

        public String getCommandLine()
        {
            return commandLine;
        }

        public String getCommandLinePattern()
        {
            return commandLinePattern;
        }

        public String getCommandName()
        {
            return commandName;
        }

        public String getFlags()
        {
            return flags;
        }

        public String getOutputFlag()
        {
            return outputFlag;
        }

        public String getOutputPrefix()
        {
            return outputPrefix;
        }

        public String getOutput()
        {
            return output;
        }

        public String getInputs()
        {
            return inputs;
        }
    }
}
