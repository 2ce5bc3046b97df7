package com.ti.common.project.core;

import com.ti.common.core.ICommonTypes;

import java.util.Arrays;
import java.util.Locale;

/**
 * Version of a code generation tool or of a build definition, e.g. "21.6.1.LTS" or "21.6". Up to
 * three numeric components are read (major, minor, micro); the text that follows is the
 * qualifier. A leading "GNU_" marks a version of the GNU tool chain, any other version belongs to
 * the TI tool chain.
 * <p>
 * Versions compare by their numeric components (a missing component counts as 0), then by their
 * qualifier (no qualifier is lower than any qualifier), then by tool chain.
 * </p>
 */
public final class Version implements Comparable<Version> {

    private static final String PREFIX__GNU = "GNU_"; //$NON-NLS-1$

    /** The tool chain the version belongs to. */
    public final ICommonTypes.ToolChain toolChain;

    /** The numeric components as given (one to three). */
    private final int[] components;

    /** The qualifier without its separator; empty if none. */
    private final String qualifier;

    /** The text between the numeric components and the qualifier ("." or empty). */
    private final String qualifierSeparator;

    private Version(ICommonTypes.ToolChain toolChain, int[] components, String qualifierSeparator, String qualifier) {
        this.toolChain = toolChain;
        this.components = components;
        this.qualifierSeparator = qualifierSeparator;
        this.qualifier = qualifier;
    }

    /**
     * Parses a version text such as "21.6.1.LTS", "5.1", "v21.6.1.LTS" or "GNU_9.3.1".
     *
     * @return The version, or <code>null</code> if the text does not start with a number.
     */
    public static Version parse(String text) {
        if (text == null) {
            return null;
        }

        String s = text.trim();
        ICommonTypes.ToolChain toolChain = ICommonTypes.ToolChain.TI;
        if (s.startsWith(PREFIX__GNU)) {
            toolChain = ICommonTypes.ToolChain.GNU;
            s = s.substring(PREFIX__GNU.length());
        }
        if (s.length() > 1 && (s.charAt(0) == 'v' || s.charAt(0) == 'V') && Character.isDigit(s.charAt(1))) {
            s = s.substring(1);
        }

        int[] numbers = new int[3];
        int count = 0;
        int pos = 0;
        int length = s.length();

        while (count < 3) {
            int start = pos;
            while (pos < length && Character.isDigit(s.charAt(pos))) {
                pos++;
            }
            if (pos == start) {
                if (count == 0) {
                    return null;
                }
                // a trailing dot without a number belongs to the qualifier
                pos = start - 1;
                break;
            }
            try {
                numbers[count++] = Integer.parseInt(s.substring(start, pos));
            } catch (NumberFormatException x) {
                return null;
            }

            if (count < 3 && pos < length && s.charAt(pos) == '.') {
                pos++;
            } else {
                break;
            }
        }

        String separator = ""; //$NON-NLS-1$
        String qualifier = s.substring(Math.min(pos, length));
        if (qualifier.startsWith(".")) { //$NON-NLS-1$
            separator = "."; //$NON-NLS-1$
            qualifier = qualifier.substring(1);
        }

        return new Version(toolChain, Arrays.copyOf(numbers, count), separator, qualifier);
    }

    /** @return The major component. */
    public int getMajor() {
        return getComponent(0);
    }

    /** @return The minor component, 0 if not given. */
    public int getMinor() {
        return getComponent(1);
    }

    /** @return The micro component, 0 if not given. */
    public int getMicro() {
        return getComponent(2);
    }

    /** @return The qualifier (e.g. "LTS"), empty if none. */
    public String getQualifier() {
        return qualifier;
    }

    private int getComponent(int index) {
        return index < components.length ? components[index] : 0;
    }

    /**
     * Tells whether this version is strictly lower than the given one.
     *
     * @return <code>true</code> if this version is older.
     */
    public boolean isOlderThan(Version other) {
        return compareTo(other) < 0;
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < 3; i++) {
            int c = Integer.compare(getComponent(i), other.getComponent(i));
            if (c != 0) {
                return c;
            }
        }

        if (qualifier.isEmpty() != other.qualifier.isEmpty()) {
            return qualifier.isEmpty() ? -1 : 1;
        }
        int c = qualifier.compareToIgnoreCase(other.qualifier);
        if (c != 0) {
            return c;
        }

        return toolChain.compareTo(other.toolChain);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Version)) {
            return false;
        }
        return compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        int hash = toolChain.hashCode();
        for (int i = 0; i < 3; i++) {
            hash = 31 * hash + getComponent(i);
        }
        return 31 * hash + qualifier.toLowerCase(Locale.ROOT).hashCode();
    }

    /** @return The version text, which {@link #parse(String)} reads back to an equal version. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (toolChain == ICommonTypes.ToolChain.GNU) {
            sb.append(PREFIX__GNU);
        }
        for (int i = 0; i < components.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(components[i]);
        }
        if (!qualifier.isEmpty()) {
            sb.append(qualifierSeparator).append(qualifier);
        }
        return sb.toString();
    }
}
