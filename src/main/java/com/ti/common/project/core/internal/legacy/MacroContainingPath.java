package com.ti.common.project.core.internal.legacy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * A path whose segments may hold build macro references such as <code>${PROJECT_LOC}</code> or
 * <code>${workspace_loc:/proj/dir}</code>. Unlike a platform path, the text inside a reference is
 * never split: a separator (<code>/</code> or <code>\</code>) or a device separator
 * (<code>:</code>) inside <code>${...}</code> belongs to the segment. The path is absolute when the
 * text starts with a separator or with a device (e.g. <code>C:/</code>), relative otherwise.
 */
public final class MacroContainingPath implements IPath {

    private static final String[] NO_SEGMENTS = new String[0];

    private final String device;
    private final String[] segments;
    private final boolean isAbsolute;
    private final boolean isUNC;
    private final boolean hasTrailingSeparator;

    private MacroContainingPath(String device, String[] segments, boolean isAbsolute, boolean isUNC,
            boolean hasTrailingSeparator) {
        this.device = device;
        this.isUNC = isUNC;
        this.isAbsolute = isAbsolute || isUNC;
        this.segments = canonicalize(segments, this.isAbsolute);
        this.hasTrailingSeparator = hasTrailingSeparator && this.segments.length > 0;
    }

    /**
     * Parses a path in the platform's or any other form ('/' and '\' both separate segments)
     * whose segments may hold macro references.
     *
     * @return The path.
     */
    public static IPath fromOSString(String text) {
        if (text == null) {
            text = ""; //$NON-NLS-1$
        }

        // device: text up to a ':' outside macro references and before the first separator
        String device = null;
        int start = 0;
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '$' && i + 1 < text.length() && text.charAt(i + 1) == '{') {
                depth++;
                i++;
            } else if (c == '}' && depth > 0) {
                depth--;
            } else if (depth == 0 && (c == '/' || c == '\\')) {
                break;
            } else if (depth == 0 && c == DEVICE_SEPARATOR) {
                device = text.substring(0, i + 1);
                start = i + 1;
                break;
            }
        }

        String rest = text.substring(start);
        boolean isUNC = device == null && (rest.startsWith("//") || rest.startsWith("\\\\")); //$NON-NLS-1$ //$NON-NLS-2$
        boolean isAbsolute = rest.startsWith("/") || rest.startsWith("\\"); //$NON-NLS-1$ //$NON-NLS-2$
        boolean hasTrailingSeparator = false;

        List<String> segments = new ArrayList<String>();
        StringBuilder segment = new StringBuilder();
        depth = 0;
        for (int i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (c == '$' && i + 1 < rest.length() && rest.charAt(i + 1) == '{') {
                depth++;
                segment.append(c).append('{');
                i++;
            } else if (c == '}' && depth > 0) {
                depth--;
                segment.append(c);
            } else if (depth == 0 && (c == '/' || c == '\\')) {
                if (segment.length() > 0) {
                    segments.add(segment.toString());
                    segment.setLength(0);
                }
                hasTrailingSeparator = true;
            } else {
                segment.append(c);
                hasTrailingSeparator = false;
            }
        }
        if (segment.length() > 0) {
            segments.add(segment.toString());
            hasTrailingSeparator = false;
        }

        return new MacroContainingPath(device, segments.toArray(NO_SEGMENTS), isAbsolute, isUNC,
                hasTrailingSeparator);
    }

    private static String[] canonicalize(String[] segments, boolean isAbsolute) {
        List<String> result = new ArrayList<String>();
        for (String segment : segments) {
            if (".".equals(segment)) { //$NON-NLS-1$
                continue;
            }
            if ("..".equals(segment)) { //$NON-NLS-1$
                if (!result.isEmpty() && !"..".equals(result.get(result.size() - 1))) { //$NON-NLS-1$
                    result.remove(result.size() - 1);
                    continue;
                }
                if (isAbsolute) {
                    continue;
                }
            }
            result.add(segment);
        }
        return result.toArray(NO_SEGMENTS);
    }

    private MacroContainingPath with(String[] newSegments, boolean absolute, boolean unc, boolean trailing) {
        return new MacroContainingPath(device, newSegments, absolute, unc, trailing);
    }

    @Override
    public IPath addFileExtension(String extension) {
        if (isRoot() || isEmpty() || hasTrailingSeparator) {
            return this;
        }
        String[] newSegments = segments.clone();
        newSegments[newSegments.length - 1] = newSegments[newSegments.length - 1] + '.' + extension;
        return with(newSegments, isAbsolute, isUNC, false);
    }

    @Override
    public IPath addTrailingSeparator() {
        if (hasTrailingSeparator || isRoot()) {
            return this;
        }
        if (isEmpty()) {
            return new MacroContainingPath(device, NO_SEGMENTS, true, false, false);
        }
        return with(segments, isAbsolute, isUNC, true);
    }

    @Override
    public IPath append(String tail) {
        return append(fromOSString(tail));
    }

    @Override
    public IPath append(IPath tail) {
        if (tail == null || tail.segmentCount() == 0) {
            return this;
        }
        if (isEmpty() && !isAbsolute) {
            return tail.setDevice(device).makeRelative();
        }
        if (isRoot()) {
            return tail.setDevice(device).makeAbsolute();
        }
        String[] newSegments = Arrays.copyOf(segments, segments.length + tail.segmentCount());
        for (int i = 0; i < tail.segmentCount(); i++) {
            newSegments[segments.length + i] = tail.segment(i);
        }
        return with(newSegments, isAbsolute, isUNC, tail.hasTrailingSeparator());
    }

    @Override
    public Object clone() {
        return new MacroContainingPath(device, segments.clone(), isAbsolute, isUNC, hasTrailingSeparator);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MacroContainingPath)) {
            return false;
        }
        MacroContainingPath other = (MacroContainingPath) obj;
        return isAbsolute == other.isAbsolute && isUNC == other.isUNC
                && (device == null ? other.device == null : device.equals(other.device))
                && Arrays.equals(segments, other.segments);
    }

    @Override
    public int hashCode() {
        int hash = Arrays.hashCode(segments);
        hash = 31 * hash + (device == null ? 0 : device.hashCode());
        return 31 * hash + (isAbsolute ? 1 : 0) + (isUNC ? 2 : 0);
    }

    @Override
    public String getDevice() {
        return device;
    }

    @Override
    public String getFileExtension() {
        if (hasTrailingSeparator) {
            return null;
        }
        String last = lastSegment();
        if (last == null) {
            return null;
        }
        int dot = last.lastIndexOf('.');
        return dot < 0 ? null : last.substring(dot + 1);
    }

    @Override
    public boolean hasTrailingSeparator() {
        return hasTrailingSeparator;
    }

    @Override
    public boolean isAbsolute() {
        return isAbsolute;
    }

    @Override
    public boolean isEmpty() {
        return segments.length == 0 && !isAbsolute;
    }

    @Override
    public boolean isPrefixOf(IPath anotherPath) {
        if (device == null) {
            if (anotherPath.getDevice() != null) {
                return false;
            }
        } else if (!device.equalsIgnoreCase(anotherPath.getDevice())) {
            return false;
        }
        if (isEmpty() || (isRoot() && anotherPath.isAbsolute())) {
            return true;
        }
        if (segments.length > anotherPath.segmentCount()) {
            return false;
        }
        for (int i = 0; i < segments.length; i++) {
            if (!segments[i].equals(anotherPath.segment(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isRoot() {
        return isAbsolute && !isUNC && segments.length == 0;
    }

    @Override
    public boolean isUNC() {
        return isUNC;
    }

    @Override
    public boolean isValidPath(String path) {
        IPath test = fromOSString(path);
        for (int i = 0; i < test.segmentCount(); i++) {
            if (!isValidSegment(test.segment(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isValidSegment(String segment) {
        return segment != null && !segment.isEmpty() && fromOSString(segment).segmentCount() == 1
                && !fromOSString(segment).isAbsolute() && fromOSString(segment).getDevice() == null;
    }

    @Override
    public String lastSegment() {
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    @Override
    public IPath makeAbsolute() {
        return isAbsolute ? this : with(segments, true, false, hasTrailingSeparator);
    }

    @Override
    public IPath makeRelative() {
        return isAbsolute ? with(segments, false, false, hasTrailingSeparator) : this;
    }

    @Override
    public IPath makeRelativeTo(IPath base) {
        if (device != null && !device.equalsIgnoreCase(base.getDevice())) {
            return this;
        }
        if (device == null && base.getDevice() != null) {
            return this;
        }
        int common = matchingFirstSegments(base);
        int difference = base.segmentCount() - common;
        String[] newSegments = new String[difference + segments.length - common];
        for (int i = 0; i < difference; i++) {
            newSegments[i] = ".."; //$NON-NLS-1$
        }
        System.arraycopy(segments, common, newSegments, difference, segments.length - common);
        return new MacroContainingPath(null, newSegments, false, false, hasTrailingSeparator);
    }

    @Override
    public IPath makeUNC(boolean toUNC) {
        if (toUNC == isUNC) {
            return this;
        }
        if (toUNC) {
            return new MacroContainingPath(null, segments, true, true, hasTrailingSeparator);
        }
        return with(segments, isAbsolute, false, hasTrailingSeparator);
    }

    @Override
    public int matchingFirstSegments(IPath anotherPath) {
        int max = Math.min(segments.length, anotherPath.segmentCount());
        int count = 0;
        for (int i = 0; i < max; i++) {
            if (!segments[i].equals(anotherPath.segment(i))) {
                return count;
            }
            count++;
        }
        return count;
    }

    @Override
    public IPath removeFileExtension() {
        String extension = getFileExtension();
        if (extension == null || extension.isEmpty()) {
            return this;
        }
        String[] newSegments = segments.clone();
        String last = newSegments[newSegments.length - 1];
        newSegments[newSegments.length - 1] = last.substring(0, last.length() - extension.length() - 1);
        return with(newSegments, isAbsolute, isUNC, hasTrailingSeparator);
    }

    @Override
    public IPath removeFirstSegments(int count) {
        if (count == 0) {
            return this;
        }
        if (count >= segments.length) {
            return new MacroContainingPath(device, NO_SEGMENTS, false, false, false);
        }
        return new MacroContainingPath(device, Arrays.copyOfRange(segments, count, segments.length), false, false,
                hasTrailingSeparator);
    }

    @Override
    public IPath removeLastSegments(int count) {
        if (count == 0) {
            return this;
        }
        if (count >= segments.length) {
            return with(NO_SEGMENTS, isAbsolute, isUNC, false);
        }
        return with(Arrays.copyOf(segments, segments.length - count), isAbsolute, isUNC, false);
    }

    @Override
    public IPath removeTrailingSeparator() {
        return hasTrailingSeparator ? with(segments, isAbsolute, isUNC, false) : this;
    }

    @Override
    public String segment(int index) {
        return (index < 0 || index >= segments.length) ? null : segments[index];
    }

    @Override
    public int segmentCount() {
        return segments.length;
    }

    @Override
    public String[] segments() {
        return segments.clone();
    }

    @Override
    public IPath setDevice(String value) {
        if (value == null ? device == null : value.equals(device)) {
            return this;
        }
        return new MacroContainingPath(value, segments, isAbsolute, isUNC, hasTrailingSeparator);
    }

    @Override
    public File toFile() {
        return new File(toOSString());
    }

    private String toString(char separator, boolean escapeDeviceSeparators) {
        StringBuilder sb = new StringBuilder();
        if (device != null) {
            sb.append(device);
        }
        if (isUNC) {
            sb.append(separator).append(separator);
        } else if (isAbsolute) {
            sb.append(separator);
        }
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            String segment = segments[i];
            if (escapeDeviceSeparators) {
                segment = segment.replace(":", "::"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            sb.append(segment);
        }
        if (hasTrailingSeparator) {
            sb.append(separator);
        }
        return sb.toString();
    }

    @Override
    public String toOSString() {
        return toString(File.separatorChar, false);
    }

    @Override
    public String toPortableString() {
        return toString(SEPARATOR, device == null);
    }

    @Override
    public String toString() {
        return toString(SEPARATOR, false);
    }

    @Override
    public IPath uptoSegment(int count) {
        if (count == 0) {
            return with(NO_SEGMENTS, isAbsolute, isUNC, false);
        }
        if (count >= segments.length) {
            return this;
        }
        return with(Arrays.copyOf(segments, count), isAbsolute, isUNC, false);
    }
}
