// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.index.IIndexManager: plain host, only the members the project uses.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;

/**
 * The indexer. Here it records what it is asked to reindex (see StubHost.getReindexedProjects).
 */
public interface IIndexManager {

    void reindex(ICProject project);
}
