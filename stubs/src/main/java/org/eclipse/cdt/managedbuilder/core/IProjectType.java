// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IProjectType (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** A project type of the build definitions. */
public interface IProjectType extends IBuildObject {

    IConfiguration[] getConfigurations();
}
