// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager (plain host).
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.internal.core.scannerconfig.util.SymbolEntry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/** Keeps the discovered scanner info of each project, as collectors hand it over (MakeCorePlugin.getDefault().getDiscoveryManager()). */
public interface IDiscoveredPathManager {

    /** Discovered include paths and symbols of a project. */
    interface IDiscoveredPathInfo {

        IProject getProject();

        IPath[] getIncludePaths();

        Map<String, String> getSymbols();

        IDiscoveredScannerInfoSerializable getSerializable();
    }

    /** Discovered info of a whole project. */
    interface IPerProjectDiscoveredPathInfo extends IDiscoveredPathInfo {

        void setIncludeMap(LinkedHashMap<String, Boolean> map);

        void setSymbolMap(LinkedHashMap<String, SymbolEntry> map);

        LinkedHashMap<String, Boolean> getIncludeMap();

        LinkedHashMap<String, SymbolEntry> getSymbolMap();
    }

    /** Discovered info that can be stored. */
    interface IDiscoveredScannerInfoSerializable {
    }

    /** @return the info last handed over for the project, or <code>null</code> */
    IDiscoveredPathInfo getDiscoveredInfo(IProject project);

    void updateDiscoveredInfo(IDiscoveredPathInfo info, List<IResource> changedResources);
}
