package com.ti.common.project.core.internal.legacy;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** Paths whose segments may hold build macro references such as <code>${workspace_loc:/p/d}</code>. */
public final class MacroContainingPath {

    private MacroContainingPath() {
    }

    /**
     * @return The path of the text ('/' and '\' separate segments, not inside <code>${...}</code>); relative
     *         unless the text starts with a separator or a device.
     */
    public static IPath fromOSString(String text) {
        List<String> segments = new ArrayList<>();
        StringBuilder segment = new StringBuilder();
        String device = null;
        boolean hasSeparator = false;
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '$' && text.startsWith("{", i + 1)) { //$NON-NLS-1$
                depth++;
            } else if (c == '}' && depth > 0) {
                depth--;
            }
            if (depth == 0 && (c == '/' || c == '\\')) {
                addSegment(segments, segment);
                hasSeparator = true;
            } else if (depth == 0 && c == IPath.DEVICE_SEPARATOR && device == null && !hasSeparator) {
                device = segment.append(c).toString();
                segment.setLength(0);
            } else {
                segment.append(c);
            }
        }
        addSegment(segments, segment);

        String[] s = segments.toArray(new String[0]);
        boolean trailing = s.length > 0 && text.matches(".*[/\\\\]"); //$NON-NLS-1$
        // Path.append(IPath) takes the tail's segments as they are: a tail answering them keeps "/" and ":" in macros
        IPath tail = (IPath) Proxy.newProxyInstance(IPath.class.getClassLoader(), new Class<?>[] { IPath.class },
                (proxy, method, args) -> "segment".equals(method.getName()) ? s[(Integer) args[0]] //$NON-NLS-1$
                        : "segmentCount".equals(method.getName()) ? (Object) s.length : (Object) trailing); //$NON-NLS-1$
        IPath path = Path.forPosix("x").append(tail).removeFirstSegments(1); //$NON-NLS-1$
        int start = device == null ? 0 : device.length();
        if (text.length() > start && (text.charAt(start) == '/' || text.charAt(start) == '\\')) {
            path = path.makeAbsolute();
        }
        return device == null ? path : path.setDevice(device);
    }

    private static void addSegment(List<String> segments, StringBuilder segment) {
        String s = segment.toString();
        segment.setLength(0);
        if ("..".equals(s) && !segments.isEmpty() && !"..".equals(segments.get(segments.size() - 1))) { //$NON-NLS-1$ //$NON-NLS-2$
            segments.remove(segments.size() - 1);
        } else if (!s.isEmpty() && !".".equals(s)) { //$NON-NLS-1$
            segments.add(s);
        }
    }
}
