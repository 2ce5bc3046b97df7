// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.model.ICModelMarker (plain host).
package org.eclipse.cdt.core.model;

/** Marker types of the C model. */
public interface ICModelMarker {

    String C_MODEL_PROBLEM_MARKER = "org.eclipse.cdt.core.problem";
}
