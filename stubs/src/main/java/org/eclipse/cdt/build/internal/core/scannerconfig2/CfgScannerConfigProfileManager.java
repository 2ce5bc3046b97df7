// Stand-in for the Eclipse CDT type org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager (plain host).
package org.eclipse.cdt.build.internal.core.scannerconfig2;

import java.util.Map;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.core.scannerconfig.ICfgScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;

/** Scanner discovery settings of configurations. */
public class CfgScannerConfigProfileManager {

    /**
     * @return one context, the root folder info, whose profile is the tool chain's (own or
     *         inherited) <code>scannerConfigDiscoveryProfileId</code>; none when it has none
     */
    public static ICfgScannerConfigBuilderInfo2Set getCfgScannerConfigBuildInfo(IConfiguration cfg) {
        String profileId = ((ToolChain) cfg.getToolChain()).getAttribute("scannerConfigDiscoveryProfileId", null);
        IScannerConfigBuilderInfo2 info = () -> profileId;
        Map<CfgInfoContext, IScannerConfigBuilderInfo2> map = profileId == null ? Map.of()
                : Map.of(new CfgInfoContext(cfg.getRootFolderInfo(), null, null), info);
        return () -> map;
    }
}
