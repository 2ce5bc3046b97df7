// Stand-in for the Eclipse CDT type org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext (plain host).
package org.eclipse.cdt.build.core.scannerconfig;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

/** A scanner discovery context: a resource info (with tool and input type). */
public final class CfgInfoContext {

    private final IResourceInfo resourceInfo;

    public CfgInfoContext(IResourceInfo rcInfo, ITool tool, IInputType inType) {
        resourceInfo = rcInfo;
    }

    public IConfiguration getConfiguration() {
        return resourceInfo.getParent();
    }

    public IResourceInfo getResourceInfo() {
        return resourceInfo;
    }
}
