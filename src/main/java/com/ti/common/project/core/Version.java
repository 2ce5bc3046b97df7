package com.ti.common.project.core;

import com.ti.common.core.ICommonTypes;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Version of a code generation tool or build definition, e.g. "21.6.1.LTS" or "GNU_9.3.1". */
public final class Version implements Comparable<Version> {

    private static final Pattern PATTERN = Pattern.compile("(GNU_)?[vV]?(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(.*)", //$NON-NLS-1$
            Pattern.DOTALL);

    /** The tool chain the version belongs to. */
    public final ICommonTypes.ToolChain toolChain;

    private final String text;
    private final int[] numbers = new int[3];
    private final String qualifier;

    private Version(Matcher m) {
        text = (m.group(1) == null ? "" : m.group(1)) + m.group().substring(m.start(2)); //$NON-NLS-1$
        toolChain = m.group(1) != null ? ICommonTypes.ToolChain.GNU : ICommonTypes.ToolChain.TI;
        for (int i = 0; i < 3; i++) {
            numbers[i] = m.group(i + 2) == null ? 0 : Integer.parseInt(m.group(i + 2));
        }
        qualifier = m.group(5).startsWith(".") ? m.group(5).substring(1) : m.group(5); //$NON-NLS-1$
    }

    /** @return The version of a text such as "21.6.1.LTS", "v5.1" or "GNU_9.3.1", or <code>null</code> if none. */
    public static Version parse(String text) {
        Matcher m = text == null ? null : PATTERN.matcher(text.trim());
        try {
            return m != null && m.matches() ? new Version(m) : null;
        } catch (NumberFormatException x) {
            return null;
        }
    }

    /** @return The major number. */
    public int getMajor() {
        return numbers[0];
    }

    /** @return The minor number, 0 if not given. */
    public int getMinor() {
        return numbers[1];
    }

    /** @return <code>true</code> if this version is lower than the other. */
    public boolean isOlderThan(Version other) {
        return compareTo(other) < 0;
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < 3; i++) {
            if (numbers[i] != other.numbers[i]) {
                return Integer.compare(numbers[i], other.numbers[i]);
            }
        }
        if (qualifier.isEmpty() != other.qualifier.isEmpty()) {
            return qualifier.isEmpty() ? -1 : 1;
        }
        int c = qualifier.compareToIgnoreCase(other.qualifier);
        return c != 0 ? c : toolChain.compareTo(other.toolChain);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Version && compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        return (toolChain + "." + numbers[0] + '.' + numbers[1] + '.' + numbers[2] + qualifier.toLowerCase(Locale.ROOT)) //$NON-NLS-1$
                .hashCode();
    }

    /** @return The version text, which {@link #parse(String)} reads back to an equal version. */
    @Override
    public String toString() {
        return text;
    }
}
