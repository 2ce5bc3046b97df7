// Stand-in for the Eclipse CDT type org.eclipse.cdt.build.core.scannerconfig.ICfgScannerConfigBuilderInfo2Set (plain host).
package org.eclipse.cdt.build.core.scannerconfig;

import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;

/** The scanner discovery settings of a configuration, by context. */
public interface ICfgScannerConfigBuilderInfo2Set {

    Map<CfgInfoContext, IScannerConfigBuilderInfo2> getInfoMap();
}
