// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.ICProjectDescription: plain host, only the members the project uses.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The C/C++ description of a project: its configuration descriptions, the active one and the
 * project's storage modules; kept in <code>.cproject</code>.
 */
public interface ICProjectDescription extends ICSettingsStorage, ICProjectDescriptionPreferences {

    IProject getProject();

    String getId();

    String getName();

    /** @return whether this is the applied (read-only) description */
    boolean isReadOnly();

    ICConfigurationDescription[] getConfigurations();

    ICConfigurationDescription getActiveConfiguration();

    void setActiveConfiguration(ICConfigurationDescription cfg) throws WriteAccessException;

    ICConfigurationDescription getConfigurationByName(String name);

    ICConfigurationDescription getConfigurationById(String id);

    /** @return the configuration whose settings are edited by default (the active one here) */
    ICConfigurationDescription getDefaultSettingConfiguration();

    /**
     * Creates a configuration description as a copy of <code>base</code> under a new id and name.
     */
    ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base)
            throws CoreException, WriteAccessException;

    void removeConfiguration(String name) throws WriteAccessException;

    void removeConfiguration(ICConfigurationDescription cfg) throws WriteAccessException;

    /** @return whether the description was changed since it was loaded or applied */
    boolean isModified();
}
