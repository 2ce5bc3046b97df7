// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector: plain host, only the members the project uses.
package org.eclipse.cdt.make.core.scannerconfig;

/**
 * A scanner info collector, named by the <code>scannerInfoCollector</code> element (attribute
 * <code>class</code>) of a discovery profile.
 */
public interface IScannerInfoCollector {
}
