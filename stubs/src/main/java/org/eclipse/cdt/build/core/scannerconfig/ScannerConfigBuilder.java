// Stand-in for the Eclipse CDT type org.eclipse.cdt.build.core.scannerconfig.ScannerConfigBuilder: plain host, only the members the project uses.
package org.eclipse.cdt.build.core.scannerconfig;

import java.util.Properties;

import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector2;
import org.eclipse.cdt.make.internal.core.scannerconfig2.SCProfileInstance;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ExtensionModel;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Runs scanner discovery: the selected profile's collector (the <code>class</code> of the
 * <code>scannerInfoCollector</code> element of the profile's extension at
 * <code>org.eclipse.cdt.make.core.ScannerConfigurationDiscoveryProfile</code>; a new instance each
 * run) gets, on the calling thread, <code>setProject</code>, <code>updateScannerConfiguration</code>
 * and <code>createPathInfoObject</code>; the info it gives is kept by the discovery manager.
 */
public class ScannerConfigBuilder {

    private ScannerConfigBuilder() {
    }

    public static SCProfileInstance build(CfgInfoContext context, IScannerConfigBuilderInfo2 buildInfo2, int flags,
            Properties env, IProgressMonitor monitor) throws CoreException {
        if (monitor == null)
            monitor = new NullProgressMonitor();
        String profileId = buildInfo2 == null ? null : buildInfo2.getSelectedProfileId();
        IConfigurationElement collectorElement = ExtensionModel.get().getProfileCollector(profileId);
        if (collectorElement == null)
            throw new CoreException(new Status(IStatus.ERROR, ManagedBuildManager.PLUGIN_ID,
                    "Unknown scanner discovery profile: " + profileId)); //$NON-NLS-1$
        IConfiguration cfg = context.getConfiguration();
        IProject project = cfg == null || cfg.getOwner() == null ? null : cfg.getOwner().getProject();
        Object o = collectorElement.createExecutableExtension("class"); //$NON-NLS-1$
        if (!(o instanceof IScannerInfoCollector))
            throw new CoreException(new Status(IStatus.ERROR, ManagedBuildManager.PLUGIN_ID,
                    "Not a scanner info collector: " + o.getClass().getName())); //$NON-NLS-1$
        if (o instanceof IScannerInfoCollector2) {
            IScannerInfoCollector2 collector = (IScannerInfoCollector2) o;
            collector.setProject(project);
            collector.updateScannerConfiguration(monitor);
            IDiscoveredPathManager.IDiscoveredPathInfo info = collector.createPathInfoObject();
            if (info != null)
                MakeCorePlugin.getDefault().getDiscoveryManager().updateDiscoveredInfo(info, null);
        }
        return new SCProfileInstance(project, profileId, (IScannerInfoCollector) o);
    }
}
