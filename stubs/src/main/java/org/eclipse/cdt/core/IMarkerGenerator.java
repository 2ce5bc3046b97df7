// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.IMarkerGenerator (plain host).
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IResource;

/** Makes problem markers (<code>org.eclipse.cdt.core.problem</code>) for build output. */
public interface IMarkerGenerator {

    int SEVERITY_INFO = 0;
    int SEVERITY_WARNING = 1;
    int SEVERITY_ERROR_RESOURCE = 2;
    int SEVERITY_ERROR_BUILD = 3;

    /** @param file the resource, the project when <code>null</code>; @param lineNumber -1 for none */
    void addMarker(IResource file, int lineNumber, String errorDesc, int severity, String errorVar);
}
