// Stand-in for the Eclipse CDT type org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext: plain host, only the members the project uses.
package org.eclipse.cdt.build.core.scannerconfig;

import java.util.Objects;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * A scanner discovery context: a configuration, or a resource info with tool and input type.
 */
public final class CfgInfoContext {

    private final IConfiguration configuration;
    private final IResourceInfo resourceInfo;
    private final ITool tool;
    private final IInputType inputType;

    public CfgInfoContext(IConfiguration cfg) {
        this(cfg, null, null, null);
    }

    public CfgInfoContext(IResourceInfo rcInfo, ITool tool, IInputType inType) {
        this(rcInfo.getParent(), rcInfo, tool, inType);
    }

    private CfgInfoContext(IConfiguration cfg, IResourceInfo rcInfo, ITool tool, IInputType inType) {
        this.configuration = cfg;
        this.resourceInfo = rcInfo;
        this.tool = tool;
        this.inputType = inType;
    }

    public IConfiguration getConfiguration() {
        return configuration;
    }

    /** @return the resource info, or <code>null</code> for a configuration context */
    public IResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public ITool getTool() {
        return tool;
    }

    public IInputType getInputType() {
        return inputType;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CfgInfoContext))
            return false;
        CfgInfoContext o = (CfgInfoContext) obj;
        return configuration == o.configuration && resourceInfo == o.resourceInfo && tool == o.tool
                && inputType == o.inputType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(configuration), System.identityHashCode(resourceInfo),
                System.identityHashCode(tool), System.identityHashCode(inputType));
    }
}
