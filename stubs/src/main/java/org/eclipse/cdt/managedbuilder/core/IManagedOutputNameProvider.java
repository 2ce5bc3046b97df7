// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider (plain host).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

/** Gives the names of a tool's outputs (an output type's <code>nameProvider</code>). */
public interface IManagedOutputNameProvider {

    IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames);
}
