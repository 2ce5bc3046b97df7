// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2: plain host, only the members the project uses.
package org.eclipse.cdt.make.core.scannerconfig;

/**
 * Scanner discovery settings of a configuration context: the selected discovery profile.
 */
public interface IScannerConfigBuilderInfo2 {

    boolean isAutoDiscoveryEnabled();

    /** @return the id of the discovery profile (an extension of <code>org.eclipse.cdt.make.core.ScannerConfigurationDiscoveryProfile</code>) */
    String getSelectedProfileId();
}
