// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IOutputType (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** An output type of a tool. */
public interface IOutputType extends IBuildObject {

    /** @return a new instance of the <code>nameProvider</code> class (once per output type), or <code>null</code> */
    IManagedOutputNameProvider getNameProvider();
}
