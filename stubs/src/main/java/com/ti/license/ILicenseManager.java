// Stand-in for the licence server's licence manager: only what the project calls.
package com.ti.license;

/**
 * A licence manager hands out licences for a requested version.
 */
public interface ILicenseManager {

    /**
     * Asks for a licence of the given version.
     *
     * @param version the licence version asked for
     * @return the licence, or <code>null</code> when none is given
     */
    ILicenseAction acquireLicense(String version);
}
