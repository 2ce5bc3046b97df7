// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector2 (plain host).
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A collector for a project. ScannerConfigBuilder.build calls, on its own thread,
 * {@link #setProject}, {@link #updateScannerConfiguration}, {@link #createPathInfoObject}, and keeps
 * that info in the discovery manager.
 */
public interface IScannerInfoCollector2 extends IScannerInfoCollector {

    void setProject(IProject project);

    void updateScannerConfiguration(IProgressMonitor monitor) throws CoreException;

    IDiscoveredPathManager.IDiscoveredPathInfo createPathInfoObject();
}
