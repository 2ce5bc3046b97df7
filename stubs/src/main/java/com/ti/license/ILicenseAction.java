// Stand-in for the licence server's licence handle: only what the project calls.
package com.ti.license;

/**
 * A licence that was handed out.
 */
public interface ILicenseAction {

    /**
     * @return whether the licence limits the linker
     */
    boolean isLinkerLimited();
}
