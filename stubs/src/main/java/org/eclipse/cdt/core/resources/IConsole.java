// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.resources.IConsole: plain host, only the members the project uses.
package org.eclipse.cdt.core.resources;

import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * A build console: output, information and error streams.
 */
public interface IConsole {

    void start(IProject project);

    ConsoleOutputStream getOutputStream() throws CoreException;

    ConsoleOutputStream getInfoStream() throws CoreException;

    ConsoleOutputStream getErrorStream() throws CoreException;
}
