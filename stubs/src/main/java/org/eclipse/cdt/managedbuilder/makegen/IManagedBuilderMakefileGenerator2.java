// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2 (plain host).
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IProgressMonitor;

/** A makefile generator for one configuration and builder. */
public interface IManagedBuilderMakefileGenerator2 extends IManagedBuilderMakefileGenerator {

    void initialize(int buildKind, IConfiguration cfg, IBuilder builder, IProgressMonitor monitor);
}
