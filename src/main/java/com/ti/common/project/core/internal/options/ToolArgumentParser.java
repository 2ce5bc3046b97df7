package com.ti.common.project.core.internal.options;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/** Parses a line of tool arguments and matches each to the option with the longest command producing it. */
public class ToolArgumentParser {

    /** An argument of the line; its option is resolved on first use. */
    public static class Arg {
        private final String rawSetting;
        private ITool tool;
        private IOption option;
        private String value;

        Arg(String rawSetting, ITool tool, IOption option, String value) {
            this.rawSetting = rawSetting;
            this.tool = tool;
            this.option = option;
            this.value = value;
        }

        /** @return The option the argument sets, or <code>null</code> if none. */
        public IOption getOption() throws BuildException {
            if (tool != null) {
                int best = -1;
                for (IOption candidate : tool.getOptions()) {
                    String[] match = match(candidate, rawSetting);
                    if (match != null && match[0].length() > best) {
                        option = candidate;
                        value = match[1];
                        best = match[0].length();
                    }
                }
                if (option == null) {
                    value = CTIProjectCoreUtils.unquote(rawSetting);
                }
                tool = null;
            }
            return option;
        }

        /** @return "true"/"false", the enumerated value id, or the unquoted text after the command. */
        public String getValue() throws BuildException {
            getOption();
            return value;
        }

        /** @return <code>true</code> for list options: entries go in front of those present. */
        public boolean toPrepend() throws BuildException {
            IOption o = getOption();
            return o != null && o.getValueType() != IOption.BOOLEAN && o.getValueType() != IOption.ENUMERATED
                    && o.getValueType() != IOption.STRING;
        }

        /** @return The argument as written. */
        public String getRawSetting() {
            return rawSetting;
        }

        @Override
        public String toString() {
            return rawSetting;
        }
    }

    private final String line;
    private final ITool tool;

    public ToolArgumentParser(String line, ITool tool) {
        this.line = line;
        this.tool = tool;
    }

    /** @return The arguments of the line, in order. */
    public List<Arg> parseAll() {
        List<Arg> args = new ArrayList<>();
        for (String token : preParseLine(line)) {
            args.add(new Arg(token, tool, null, null));
        }
        return args;
    }

    /** @return The arguments of the line that set the option, in order. */
    public List<Arg> findArguments(IOption option, ITool tool) throws BuildException {
        List<Arg> args = new ArrayList<>();
        for (String token : preParseLine(line)) {
            String[] match = match(option, token);
            if (match != null) {
                args.add(new Arg(token, null, option, match[1]));
            }
        }
        return args;
    }

    /** @return The command matched and the value, or <code>null</code> if the option does not produce the token. */
    private static String[] match(IOption option, String token) throws BuildException {
        if (option.getValueType() == IOption.BOOLEAN) {
            return token.equals(option.getCommand()) ? new String[] { token, "true" } //$NON-NLS-1$
                    : token.equals(option.getCommandFalse()) ? new String[] { token, "false" } : null; //$NON-NLS-1$
        }
        if (option.getValueType() == IOption.ENUMERATED) {
            for (String name : option.getApplicableValues()) {
                String id = option.getEnumeratedId(name);
                if (token.equals(option.getEnumCommand(id))) {
                    return new String[] { token, id };
                }
            }
            return null;
        }
        String command = option.getCommand();
        return command == null || command.isEmpty() || !token.startsWith(command) ? null
                : new String[] { command, CTIProjectCoreUtils.unquote(token.substring(command.length())) };
    }

    /** @return The flags of the line: split at white space outside double quotes, quotes kept. */
    public static List<String> preParseLine(String line) {
        return split(line, false);
    }

    /** @return The arguments of a command line as a shell splits it (quotes removed, \" and \\ escaped). */
    public static String[] tokenizeCommandForJavaExec(String commandLine) {
        return split(commandLine, true).toArray(new String[0]);
    }

    private static List<String> split(String line, boolean forExec) {
        List<String> args = new ArrayList<>();
        StringBuilder current = null;
        char quote = 0;
        String s = line == null ? "" : line; //$NON-NLS-1$
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (forExec && quote != '\'' && c == '\\' && i + 1 < s.length() && "\"\\".indexOf(s.charAt(i + 1)) >= 0) { //$NON-NLS-1$
                c = s.charAt(++i);
            } else if (quote == 0 && Character.isWhitespace(c)) {
                if (current != null) {
                    args.add(current.toString());
                }
                current = null;
                continue;
            } else if (quote != 0 ? c == quote : c == '"' || (forExec && c == '\'')) {
                quote = quote == 0 ? c : 0;
                if (forExec) {
                    current = current == null ? new StringBuilder() : current;
                    continue;
                }
            }
            current = (current == null ? new StringBuilder() : current).append(c);
        }
        if (current != null) {
            args.add(current.toString());
        }
        return args;
    }
}
