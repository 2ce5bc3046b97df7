// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.ICSettingsStorage: plain host, only the members the project uses.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.CoreException;

/**
 * Holds storage modules by id.
 */
public interface ICSettingsStorage {

    /**
     * @return the storage module with this id; created when missing and <code>create</code> is
     *         true, else <code>null</code> when missing
     */
    ICStorageElement getStorage(String id, boolean create) throws CoreException;

    void removeStorage(String id) throws CoreException;
}
