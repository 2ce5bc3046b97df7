// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.model.ICProject (plain host).
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/** The C model element of a project. */
public interface ICProject {

    IProject getProject();
}
