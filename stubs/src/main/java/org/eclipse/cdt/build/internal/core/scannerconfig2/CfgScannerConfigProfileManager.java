// Stand-in for the Eclipse CDT type org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager: plain host, only the members the project uses.
package org.eclipse.cdt.build.internal.core.scannerconfig2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.core.scannerconfig.ICfgScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * Scanner discovery settings of configurations: one context, the configuration's root folder info,
 * with the discovery profile named by the tool chain's <code>scannerConfigDiscoveryProfileId</code>
 * (own or inherited); no context when the tool chain names none.
 */
public class CfgScannerConfigProfileManager {

    private CfgScannerConfigProfileManager() {
    }

    /** A discovery setting: the selected profile. */
    private static final class Info implements IScannerConfigBuilderInfo2 {
        private final String profileId;

        Info(String profileId) {
            this.profileId = profileId;
        }

        @Override
        public boolean isAutoDiscoveryEnabled() {
            return true;
        }

        @Override
        public String getSelectedProfileId() {
            return profileId;
        }
    }

    private static final class InfoSet implements ICfgScannerConfigBuilderInfo2Set {
        private final IConfiguration cfg;
        private final Map<CfgInfoContext, IScannerConfigBuilderInfo2> map;

        InfoSet(IConfiguration cfg, Map<CfgInfoContext, IScannerConfigBuilderInfo2> map) {
            this.cfg = cfg;
            this.map = map;
        }

        @Override
        public Map<CfgInfoContext, IScannerConfigBuilderInfo2> getInfoMap() {
            return map;
        }

        @Override
        public IScannerConfigBuilderInfo2 getInfo(CfgInfoContext context) {
            return map.get(context);
        }

        @Override
        public IConfiguration getConfiguration() {
            return cfg;
        }
    }

    public static ICfgScannerConfigBuilderInfo2Set getCfgScannerConfigBuildInfo(IConfiguration cfg) {
        Map<CfgInfoContext, IScannerConfigBuilderInfo2> map = new LinkedHashMap<CfgInfoContext, IScannerConfigBuilderInfo2>();
        IToolChain tc = cfg == null ? null : cfg.getToolChain();
        String profileId = tc == null ? null : tc.getScannerConfigDiscoveryProfileId();
        if (profileId != null && profileId.length() > 0)
            map.put(new CfgInfoContext(cfg.getRootFolderInfo(), null, null), new Info(profileId));
        return new InfoSet(cfg, Collections.unmodifiableMap(map));
    }
}
