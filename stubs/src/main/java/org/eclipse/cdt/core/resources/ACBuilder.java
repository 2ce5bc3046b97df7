// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.resources.ACBuilder: plain host, only the members the project uses.
package org.eclipse.cdt.core.resources;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;

/**
 * A project builder that is also the marker generator of its builds: problem markers of type
 * <code>org.eclipse.cdt.core.problem</code> on the file (or the project), with message, severity,
 * line number and the <code>variable</code> attribute; the same marker is not made twice.
 */
public abstract class ACBuilder extends IncrementalProjectBuilder implements IMarkerGenerator {

    public static final String MARKER_VARIABLE = "variable"; //$NON-NLS-1$

    @Override
    public void addMarker(IResource file, int lineNumber, String errorDesc, int severity, String errorVar) {
        IResource r = file != null && file.exists() ? file : getProject();
        int sev = severity == SEVERITY_INFO ? IMarker.SEVERITY_INFO
                : severity == SEVERITY_WARNING ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR;
        try {
            for (IMarker m : r.findMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO)) {
                if (String.valueOf(errorDesc).equals(m.getAttribute(IMarker.MESSAGE, null))
                        && m.getAttribute(IMarker.LINE_NUMBER, -1) == lineNumber
                        && m.getAttribute(IMarker.SEVERITY, -1) == sev)
                    return;
            }
            IMarker m = r.createMarker(ICModelMarker.C_MODEL_PROBLEM_MARKER);
            m.setAttribute(IMarker.MESSAGE, errorDesc);
            m.setAttribute(IMarker.SEVERITY, sev);
            m.setAttribute(IMarker.LINE_NUMBER, lineNumber);
            if (errorVar != null)
                m.setAttribute(MARKER_VARIABLE, errorVar);
        } catch (CoreException e) {
            CCorePlugin.log(e);
        }
    }
}
