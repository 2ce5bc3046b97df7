// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.IMarkerGenerator: plain host, only the members the project uses.
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IResource;

/**
 * Makes problem markers (type <code>org.eclipse.cdt.core.problem</code>) for build output.
 */
public interface IMarkerGenerator {

    int SEVERITY_INFO = 0;
    int SEVERITY_WARNING = 1;
    int SEVERITY_ERROR_RESOURCE = 2;
    int SEVERITY_ERROR_BUILD = 3;

    /**
     * @param file the resource (the project when <code>null</code>)
     * @param lineNumber the line, or -1
     * @param errorVar a variable name that the marker names, or <code>null</code>
     */
    void addMarker(IResource file, int lineNumber, String errorDesc, int severity, String errorVar);
}
