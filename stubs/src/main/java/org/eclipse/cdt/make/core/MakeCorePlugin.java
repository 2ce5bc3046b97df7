// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.core.MakeCorePlugin (plain host).
package org.eclipse.cdt.make.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/** The make core: here only its discovery manager (a singleton, not a bundle activator). */
public class MakeCorePlugin {

    private static final MakeCorePlugin INSTANCE = new MakeCorePlugin();

    private final Map<IProject, IDiscoveredPathManager.IDiscoveredPathInfo> infos = new ConcurrentHashMap<IProject, IDiscoveredPathManager.IDiscoveredPathInfo>();

    private final IDiscoveredPathManager manager = new IDiscoveredPathManager() {
        @Override
        public IDiscoveredPathInfo getDiscoveredInfo(IProject project) {
            // Gives null for a project with no info handed over yet, where CDT's manager loads or
            // creates one.
            return infos.get(project);
        }

        @Override
        public void updateDiscoveredInfo(IDiscoveredPathInfo info, List<IResource> changedResources) {
            // Unlike CDT's discovery manager, which also stores the info and notifies listeners,
            // this only keeps it in memory and ignores changedResources.
            infos.put(info.getProject(), info);
        }
    };

    public static MakeCorePlugin getDefault() {
        return INSTANCE;
    }

    public IDiscoveredPathManager getDiscoveryManager() {
        return manager;
    }
}
