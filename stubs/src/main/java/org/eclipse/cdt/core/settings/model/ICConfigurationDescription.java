// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.ICConfigurationDescription: plain host, only the members the project uses.
package org.eclipse.cdt.core.settings.model;

import java.util.Map;

/**
 * The description of one configuration of a project.
 */
public interface ICConfigurationDescription extends ICSettingsStorage {

    String getId();

    String getName();

    void setName(String name) throws WriteAccessException;

    String getDescription();

    void setDescription(String description) throws WriteAccessException;

    /** @return whether it belongs to the applied (read-only) project description */
    boolean isReadOnly();

    ICProjectDescription getProjectDescription();

    boolean isActive();

    void setActive() throws WriteAccessException;

    /** @return a copy of the references: project name to configuration id ("" = active configuration) */
    Map<String, String> getReferenceInfo();

    void setReferenceInfo(Map<String, String> refs) throws WriteAccessException;
}
