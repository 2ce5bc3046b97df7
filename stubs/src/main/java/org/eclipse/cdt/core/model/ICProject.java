// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.model.ICProject: plain host, only the members the project uses.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/**
 * The C model element of a C/C++ project.
 */
public interface ICProject {

    IProject getProject();

    String getElementName();
}
