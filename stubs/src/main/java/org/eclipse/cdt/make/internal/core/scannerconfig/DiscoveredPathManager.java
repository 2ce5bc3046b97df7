// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.internal.core.scannerconfig.DiscoveredPathManager: plain host.
package org.eclipse.cdt.make.internal.core.scannerconfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Keeps the discovered info handed over for each project.
 */
public class DiscoveredPathManager implements IDiscoveredPathManager {

    private final Map<IProject, IDiscoveredPathInfo> infos = new ConcurrentHashMap<IProject, IDiscoveredPathInfo>();

    @Override
    public IDiscoveredPathInfo getDiscoveredInfo(IProject project) {
        return infos.get(project);
    }

    @Override
    public void updateDiscoveredInfo(IDiscoveredPathInfo info, List<IResource> changedResources) {
        if (info != null && info.getProject() != null)
            infos.put(info.getProject(), info);
    }

    @Override
    public void removeDiscoveredInfo(IProject project) {
        infos.remove(project);
    }
}
