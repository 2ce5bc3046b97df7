// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.pdom.PDOMManager: plain host, only the members the project uses.
package org.eclipse.cdt.internal.core.pdom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;

/**
 * The indexer: there is no index here; it records each project it is asked to reindex.
 */
public class PDOMManager implements IIndexManager {

    private static final PDOMManager INSTANCE = new PDOMManager();

    private final List<IProject> reindexed = new ArrayList<IProject>();

    public static PDOMManager getDefault() {
        return INSTANCE;
    }

    @Override
    public synchronized void reindex(ICProject project) {
        if (project != null)
            reindexed.add(project.getProject());
    }

    /** @return the projects asked to be reindexed, in order */
    public synchronized List<IProject> getReindexRequests() {
        return new ArrayList<IProject>(reindexed);
    }

    public synchronized void clearReindexRequests() {
        reindexed.clear();
    }
}
