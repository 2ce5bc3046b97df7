/*
 * Wraps an Eclipse Path built from the same text and keeps its own segment list, in which ..
 * collapses only against ordinary segments. The constructor builds that list once. toString
 * rebuilds text from it with the plain path's device, root and trailing separator, and append and
 * removeTrailingSeparator re-parse that text. All other members except clone delegate to the plain
 * path.
 */
package com.ti.common.project.core.internal.legacy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Paths whose segments may hold build macro references such as <code>${NAME}</code>. A <code>..</code> that follows
 * such a segment stands for a folder of the macro's value and stays, also when a relative path is appended; the
 * segment members, <code>append</code>, <code>removeTrailingSeparator</code> and <code>toString</code> keep it, the
 * other members answer as the plain path of the text.
 */
public final class MacroContainingPath implements IPath {

    /**
     * Canonical path of the text, which supplies the device, root, trailing separator and every
     * delegated answer.
     */
    private final IPath plain;
    /**
     * Macro-aware segments, computed once and never changed afterwards.
     */
    private final String[] segments;

    private MacroContainingPath(String text) {
        plain = Path.fromOSString(text);
        String device = plain.getDevice();
        List<String> list = new ArrayList<String>();
        // The device is cut off the front, and the platform separator becomes '/' before
        // splitting; empty pieces from doubled or leading separators are dropped below.
        for (String segment : text.substring(device == null ? 0 : device.length()).replace(File.separatorChar, '/').split("/")) { //$NON-NLS-1$
            int last = list.size() - 1;
            if (segment.isEmpty() || segment.equals(".")) //$NON-NLS-1$
                continue;
            // A .. removes the previous segment unless there is none, that segment is itself ..,
            // or it starts with ${. Otherwise the .. is kept, except at the start of an absolute
            // path, where it is dropped. Example: ${ROOT}/a/../../lib gives [${ROOT}, .., lib],
            // and /../x gives [x].
            if (segment.equals("..") && last >= 0 && !list.get(last).equals("..") && !list.get(last).startsWith("${")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                list.remove(last);
            else if (!segment.equals("..") || last >= 0 || !plain.isAbsolute()) //$NON-NLS-1$
                list.add(segment);
        }
        segments = list.toArray(new String[list.size()]);
    }

    /**
     * @return The path of the text, each <code>${NAME}</code> segment kept as written; relative unless the text
     *         starts with a root or device.
     */
    public static IPath fromOSString(String text) {
        return new MacroContainingPath(text);
    }

    @Override
    public String toString() {
        String text = String.join("/", segments); //$NON-NLS-1$
        // uptoSegment(0) keeps only the device and leading root (empty when relative), and the
        // trailing slash is added only when there are segments.
        return plain.uptoSegment(0) + text + (plain.hasTrailingSeparator() && !text.isEmpty() ? "/" : ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public IPath append(IPath tail) {
        return append(tail.toString());
    }

    @Override
    public IPath append(String tail) {
        // Re-parsing lets a .. in the tail collapse ordinary segments but stop at a macro, e.g.
        // ${X}/a with ../../b gives ${X}/../b; a doubled '/' becomes an empty segment and is
        // dropped.
        return fromOSString(toString() + '/' + tail);
    }

    @Override
    public IPath removeTrailingSeparator() {
        String text = toString();
        // Cuts the final '/' that toString printed and re-parses, so the result stays macro-aware.
        return hasTrailingSeparator() ? fromOSString(text.substring(0, text.length() - 1)) : this;
    }

    @Override
    public String segment(int index) {
        // An index past the last segment answers null rather than throwing.
        return index < segments.length ? segments[index] : null;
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
    public String lastSegment() {
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    @Override
    public Object clone() {
        // Instances never change after construction, so the same object serves as its clone.
        return this;
    }

    @Override
    public IPath addFileExtension(String extension) {
        return plain.addFileExtension(extension);
    }

    @Override
    public IPath addTrailingSeparator() {
        return plain.addTrailingSeparator();
    }

    @Override
    public String getDevice() {
        return plain.getDevice();
    }

    @Override
    public String getFileExtension() {
        return plain.getFileExtension();
    }

    @Override
    public boolean hasTrailingSeparator() {
        return plain.hasTrailingSeparator();
    }

    @Override
    public boolean isAbsolute() {
        return plain.isAbsolute();
    }

    @Override
    public boolean isEmpty() {
        return plain.isEmpty();
    }

    @Override
    public boolean isPrefixOf(IPath anotherPath) {
        return plain.isPrefixOf(anotherPath);
    }

    @Override
    public boolean isRoot() {
        return plain.isRoot();
    }

    @Override
    public boolean isUNC() {
        return plain.isUNC();
    }

    @Override
    public boolean isValidPath(String path) {
        return plain.isValidPath(path);
    }

    @Override
    public boolean isValidSegment(String segment) {
        return plain.isValidSegment(segment);
    }

    @Override
    public IPath makeAbsolute() {
        return plain.makeAbsolute();
    }

    @Override
    public IPath makeRelative() {
        return plain.makeRelative();
    }

    @Override
    public IPath makeRelativeTo(IPath base) {
        return plain.makeRelativeTo(base);
    }

    @Override
    public IPath makeUNC(boolean toUNC) {
        return plain.makeUNC(toUNC);
    }

    @Override
    public int matchingFirstSegments(IPath anotherPath) {
        return plain.matchingFirstSegments(anotherPath);
    }

    @Override
    public IPath removeFileExtension() {
        return plain.removeFileExtension();
    }

    @Override
    public IPath removeFirstSegments(int count) {
        // Works on the plain path's segments, where a .. after a macro is already collapsed: for
        // ${X}/../a the plain path holds only a.
        return plain.removeFirstSegments(count);
    }

    @Override
    public IPath removeLastSegments(int count) {
        return plain.removeLastSegments(count);
    }

    @Override
    public IPath setDevice(String device) {
        return plain.setDevice(device);
    }

    @Override
    public File toFile() {
        return plain.toFile();
    }

    @Override
    public String toOSString() {
        return plain.toOSString();
    }

    @Override
    public String toPortableString() {
        return plain.toPortableString();
    }

    @Override
    public IPath uptoSegment(int count) {
        return plain.uptoSegment(count);
    }
}
