// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.core.MakeCorePlugin: plain host, only the members the project uses.
package org.eclipse.cdt.make.core;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.internal.core.scannerconfig.DiscoveredPathManager;

/**
 * The make core: here only its discovery manager (a plain singleton, not a bundle activator).
 */
public class MakeCorePlugin {

    public static final String PLUGIN_ID = "org.eclipse.cdt.make.core"; //$NON-NLS-1$

    private static final MakeCorePlugin INSTANCE = new MakeCorePlugin();

    private final DiscoveredPathManager discoveryManager = new DiscoveredPathManager();

    public static MakeCorePlugin getDefault() {
        return INSTANCE;
    }

    public IDiscoveredPathManager getDiscoveryManager() {
        return discoveryManager;
    }
}
