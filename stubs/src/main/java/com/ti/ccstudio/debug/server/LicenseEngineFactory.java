// Stand-in for the licence server's engine factory: its licence manager always refuses.
package com.ti.ccstudio.debug.server;

import com.ti.license.ILicenseAction;
import com.ti.license.ILicenseManager;

/**
 * Creates licence managers. There is no licence server here: the manager refuses every request.
 */
public final class LicenseEngineFactory {

    private LicenseEngineFactory() {
    }

    /**
     * @return a licence manager whose {@link ILicenseManager#acquireLicense(String)} always gives
     *         <code>null</code>
     */
    public static ILicenseManager createInstance() {
        return new ILicenseManager() {
            @Override
            public ILicenseAction acquireLicense(String version) {
                return null;
            }
        };
    }
}
