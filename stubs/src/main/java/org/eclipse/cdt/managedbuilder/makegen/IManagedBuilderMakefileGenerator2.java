// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A makefile generator initialized for one configuration and builder.
 */
public interface IManagedBuilderMakefileGenerator2 extends IManagedBuilderMakefileGenerator {

    void initialize(int buildKind, IConfiguration configuration, IBuilder builder, IProgressMonitor monitor);
}
