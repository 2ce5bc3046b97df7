// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector2: plain host, only the members the project uses.
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A scanner info collector for a project. ScannerConfigBuilder.build calls, in this order and on
 * its own thread, {@link #setProject}, {@link #updateScannerConfiguration} and
 * {@link #createPathInfoObject}, and keeps the info given for the project in the discovery
 * manager (<code>MakeCorePlugin.getDefault().getDiscoveryManager()</code>).
 */
public interface IScannerInfoCollector2 extends IScannerInfoCollector {

    void setProject(IProject project);

    /** Brings the collected info up to date. */
    void updateScannerConfiguration(IProgressMonitor monitor) throws CoreException;

    /** @return the project's discovered info */
    IDiscoveredPathManager.IDiscoveredPathInfo createPathInfoObject();
}
