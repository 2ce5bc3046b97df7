// Stand-in for the Eclipse CDT type org.eclipse.cdt.make.internal.core.scannerconfig2.SCProfileInstance: plain host, only the members the project uses.
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector;
import org.eclipse.core.resources.IProject;

/**
 * A run of a discovery profile: the profile and its collector.
 */
public class SCProfileInstance {

    private final IProject project;
    private final String profileId;
    private final IScannerInfoCollector collector;

    public SCProfileInstance(IProject project, String profileId, IScannerInfoCollector collector) {
        this.project = project;
        this.profileId = profileId;
        this.collector = collector;
    }

    public IProject getProject() {
        return project;
    }

    public String getProfileId() {
        return profileId;
    }

    public IScannerInfoCollector getScannerInfoCollector() {
        return collector;
    }
}
