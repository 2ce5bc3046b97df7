// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector (plain host).
package org.eclipse.cdt.make.core.scannerconfig;

/** A scanner info collector (a discovery profile's <code>scannerInfoCollector</code> class). */
public interface IScannerInfoCollector {
}
