// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.index.IIndexManager (plain host).
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;

/** The indexer; here it records what it is asked to reindex (StubHost.getReindexedProjects). */
public interface IIndexManager {

    void reindex(ICProject project);
}
