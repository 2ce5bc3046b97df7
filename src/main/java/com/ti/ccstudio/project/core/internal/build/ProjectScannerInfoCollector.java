package com.ti.ccstudio.project.core.internal.build;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector2;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collector of the plug-in's scanner discovery profile: hands the project's scanner info over to
 * the host after updating it (inline when called from the info's update job).
 */
public class ProjectScannerInfoCollector implements IScannerInfoCollector2
{
    private IProject project;

    public void setProject(IProject project)
    {
        this.project = project;
    }

    public void updateScannerConfiguration(IProgressMonitor monitor)
    {
        if (project != null)
            ProjectScannerInfoManager.INSTANCE.getProjectScannerInfo(project).update();
    }

    public IDiscoveredPathManager.IDiscoveredPathInfo createPathInfoObject()
    {
        return project == null ? null : ProjectScannerInfoManager.INSTANCE.getProjectScannerInfo(project);
    }
}
