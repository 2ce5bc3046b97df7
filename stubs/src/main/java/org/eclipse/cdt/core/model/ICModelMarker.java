// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.model.ICModelMarker: plain host, only the members the project uses.
package org.eclipse.cdt.core.model;

/**
 * Marker types of the C model.
 */
public interface ICModelMarker {

    /** The problem marker type for build problems. */
    String C_MODEL_PROBLEM_MARKER = "org.eclipse.cdt.core.problem"; //$NON-NLS-1$
}
