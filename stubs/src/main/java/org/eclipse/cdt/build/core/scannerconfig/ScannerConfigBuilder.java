// Stand-in for the Eclipse CDT type org.eclipse.cdt.build.core.scannerconfig.ScannerConfigBuilder (plain host).
package org.eclipse.cdt.build.core.scannerconfig;

import java.util.Properties;

import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector2;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ExtensionModel;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Runs scanner discovery with the context's profile. */
public class ScannerConfigBuilder {

    /**
     * Makes a new instance of the profile's collector (the <code>class</code> of the
     * <code>scannerInfoCollector</code> element of the profile's extension) and, when it is an
     * IScannerInfoCollector2, calls on this thread <code>setProject</code>,
     * <code>updateScannerConfiguration</code> and <code>createPathInfoObject</code>, keeping that info
     * in <code>MakeCorePlugin.getDefault().getDiscoveryManager()</code>.
     */
    public static void build(CfgInfoContext context, IScannerConfigBuilderInfo2 buildInfo2, int flags, Properties env,
            IProgressMonitor monitor) throws CoreException {
        IConfigurationElement el = ExtensionModel.get().getProfileCollector(buildInfo2.getSelectedProfileId());
        if (el == null)
            throw new CoreException(new Status(IStatus.ERROR, ManagedBuildManager.PLUGIN_ID,
                    "Unknown scanner discovery profile: " + buildInfo2.getSelectedProfileId()));
        Object collector = el.createExecutableExtension("class");
        if (collector instanceof IScannerInfoCollector2) {
            IScannerInfoCollector2 c = (IScannerInfoCollector2) collector;
            c.setProject(context.getConfiguration().getOwner().getProject());
            c.updateScannerConfiguration(monitor);
            IDiscoveredPathManager.IDiscoveredPathInfo info = c.createPathInfoObject();
            if (info != null)
                MakeCorePlugin.getDefault().getDiscoveryManager().updateDiscoveredInfo(info, null);
        }
    }
}
