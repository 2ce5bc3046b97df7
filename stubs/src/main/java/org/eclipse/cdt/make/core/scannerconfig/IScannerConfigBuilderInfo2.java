// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2 (plain host).
package org.eclipse.cdt.make.core.scannerconfig;

/** Scanner discovery settings of a context. */
public interface IScannerConfigBuilderInfo2 {

    /** @return the id of an <code>org.eclipse.cdt.make.core.ScannerConfigurationDiscoveryProfile</code> extension */
    String getSelectedProfileId();
}
