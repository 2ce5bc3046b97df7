// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.resources.IConsole (plain host).
package org.eclipse.cdt.core.resources;

import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** A build console. */
public interface IConsole {

    void start(IProject project);

    ConsoleOutputStream getOutputStream() throws CoreException;

    ConsoleOutputStream getInfoStream() throws CoreException;

    ConsoleOutputStream getErrorStream() throws CoreException;
}
