// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.ICProjectDescription (plain host).
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** The C/C++ description of a project, kept in <code>.cproject</code>. */
public interface ICProjectDescription {

    IProject getProject();

    /** @return whether this is the applied description (reported, not enforced) */
    boolean isReadOnly();

    ICConfigurationDescription[] getConfigurations();

    ICConfigurationDescription getActiveConfiguration();

    void setActiveConfiguration(ICConfigurationDescription cfg);

    ICConfigurationDescription getConfigurationByName(String name);

    ICConfigurationDescription getConfigurationById(String id);

    /** @return <code>configRelations</code> of storage <code>org.eclipse.cdt.core.settings</code>, 1 when not set */
    int getConfigurationRelations();

    void setConfigurationRelations(int status);

    /** @return the storage module with this id, made when missing and <code>create</code>; <code>org.eclipse.cdt.core.settings</code> always exists */
    ICStorageElement getStorage(String id, boolean create) throws CoreException;
}
