package com.ti.common.project.core.internal.options;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Parses a line of tool arguments (e.g. <code>--silicon_version=mspx --include_path="a b"</code>)
 * and matches each argument to the option of a tool that produces it:
 * <ul>
 * <li>a boolean option whose command (or command for false) equals the argument;</li>
 * <li>an enumerated option with a value whose command equals the argument;</li>
 * <li>a string or list option whose command starts the argument; the rest is the value.</li>
 * </ul>
 * When several options match, the one with the longest command wins.
 */
public class ToolArgumentParser {

    /** An argument of the parsed line. The option it sets is resolved on first use. */
    public static class Arg {
        private final String rawSetting;
        private final ITool tool;
        private boolean isResolved;
        private IOption option;
        private String value;

        Arg(String rawSetting, ITool tool) {
            this.rawSetting = rawSetting;
            this.tool = tool;
        }

        Arg(String rawSetting, IOption option, String value) {
            this.rawSetting = rawSetting;
            this.tool = null;
            this.option = option;
            this.value = value;
            this.isResolved = true;
        }

        private void resolve() throws BuildException {
            if (isResolved) {
                return;
            }
            IOption bestOption = null;
            String bestValue = null;
            int bestLength = -1;
            for (IOption candidate : tool.getOptions()) {
                Match match = match(candidate, rawSetting);
                if (match != null && match.commandLength > bestLength) {
                    bestOption = candidate;
                    bestValue = match.value;
                    bestLength = match.commandLength;
                }
            }
            option = bestOption;
            value = bestOption == null ? CTIProjectCoreUtils.unquote(rawSetting) : bestValue;
            isResolved = true;
        }

        /**
         * @return The option the argument sets, or <code>null</code> if no option of the tool
         *         produces it.
         * @throws BuildException If the tool's options cannot be read.
         */
        public IOption getOption() throws BuildException {
            resolve();
            return option;
        }

        /**
         * @return The value the argument gives its option: "true"/"false" for a boolean option,
         *         the value id for an enumerated option, the text after the command (without
         *         surrounding quotes) otherwise; for an argument without option, the argument.
         * @throws BuildException If the tool's options cannot be read.
         */
        public String getValue() throws BuildException {
            resolve();
            return value;
        }

        /**
         * @return <code>true</code> if the value is to be put in front of the entries present:
         *         so for list options, which keeps given (e.g. device) entries first in search
         *         order.
         * @throws BuildException If the tool's options cannot be read.
         */
        public boolean toPrepend() throws BuildException {
            IOption o = getOption();
            return o != null && isListOption(o);
        }

        /** @return The argument as written in the line. */
        public String getRawSetting() {
            return rawSetting;
        }

        @Override
        public String toString() {
            return rawSetting;
        }
    }

    private static class Match {
        final int commandLength;
        final String value;

        Match(int commandLength, String value) {
            this.commandLength = commandLength;
            this.value = value;
        }
    }

    private final String line;
    private final ITool tool;

    /**
     */
    public ToolArgumentParser(String line, ITool tool) {
        this.line = line;
        this.tool = tool;
    }

    /** @return The arguments of the line, in order. */
    public List<Arg> parseAll() {
        List<Arg> args = new ArrayList<Arg>();
        for (String token : preParseLine(line)) {
            args.add(new Arg(token, tool));
        }
        return args;
    }

    /**
     * @return The arguments of the line that set the option, in order.
     * @throws BuildException If the option cannot be read.
     */
    public List<Arg> findArguments(IOption option, ITool tool) throws BuildException {
        List<Arg> args = new ArrayList<Arg>();
        for (String token : preParseLine(line)) {
            Match match = match(option, token);
            if (match != null) {
                args.add(new Arg(token, option, match.value));
            }
        }
        return args;
    }

    private static boolean isListOption(IOption option) throws BuildException {
        int valueType = option.getValueType();
        return valueType != IOption.BOOLEAN && valueType != IOption.ENUMERATED && valueType != IOption.STRING;
    }

    /**
     * @return The match of the argument with the option, or <code>null</code> if the option does
     *         not produce the argument.
     */
    private static Match match(IOption option, String token) throws BuildException {
        int valueType = option.getValueType();

        if (valueType == IOption.BOOLEAN) {
            String command = option.getCommand();
            if (command != null && !command.isEmpty() && command.equals(token)) {
                return new Match(command.length(), Boolean.TRUE.toString());
            }
            String commandFalse = option.getCommandFalse();
            if (commandFalse != null && !commandFalse.isEmpty() && commandFalse.equals(token)) {
                return new Match(commandFalse.length(), Boolean.FALSE.toString());
            }
            return null;
        }

        if (valueType == IOption.ENUMERATED) {
            String[] names = option.getApplicableValues();
            if (names != null) {
                for (String name : names) {
                    String id = option.getEnumeratedId(name);
                    if (id == null) {
                        continue;
                    }
                    String command = option.getEnumCommand(id);
                    if (command != null && !command.isEmpty() && command.equals(token)) {
                        return new Match(command.length(), id);
                    }
                }
            }
            return null;
        }

        String command = option.getCommand();
        if (command != null && !command.isEmpty() && token.startsWith(command)) {
            return new Match(command.length(), CTIProjectCoreUtils.unquote(token.substring(command.length())));
        }
        return null;
    }

    /**
     * Splits a line of flags into the flags: at white space outside double quotes. The quotes are
     * kept.
     *
     * @return The flags, in order.
     */
    public static List<String> preParseLine(String line) {
        List<String> flags = new ArrayList<String>();
        if (line == null) {
            return flags;
        }

        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        boolean hasToken = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                inQuotes = !inQuotes;
                current.append(c);
                hasToken = true;
            } else if (Character.isWhitespace(c) && !inQuotes) {
                if (hasToken) {
                    flags.add(current.toString());
                    current.setLength(0);
                    hasToken = false;
                }
            } else {
                current.append(c);
                hasToken = true;
            }
        }
        if (hasToken) {
            flags.add(current.toString());
        }
        return flags;
    }

    /**
     * Splits a command line into the arguments of a process, as a shell would: at white space
     * outside quotes, with the quotes (double or single) removed and, outside single quotes, a
     * backslash before a quote or a backslash taken literally.
     *
     * @return The arguments, the command first.
     */
    public static String[] tokenizeCommandForJavaExec(String commandLine) {
        List<String> args = new ArrayList<String>();
        if (commandLine == null) {
            return new String[0];
        }

        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean hasToken = false;
        for (int i = 0; i < commandLine.length(); i++) {
            char c = commandLine.charAt(i);
            if (quote != '\'' && c == '\\' && i + 1 < commandLine.length()
                    && (commandLine.charAt(i + 1) == '"' || commandLine.charAt(i + 1) == '\\')) {
                current.append(commandLine.charAt(++i));
                hasToken = true;
            } else if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                hasToken = true;
            } else if (Character.isWhitespace(c)) {
                if (hasToken) {
                    args.add(current.toString());
                    current.setLength(0);
                    hasToken = false;
                }
            } else {
                current.append(c);
                hasToken = true;
            }
        }
        if (hasToken) {
            args.add(current.toString());
        }
        return args.toArray(new String[args.size()]);
    }
}
