// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.ICConfigurationDescription (plain host).
package org.eclipse.cdt.core.settings.model;

import java.util.Map;

/** The description of one configuration of a project. */
public interface ICConfigurationDescription {

    String getId();

    String getName();

    boolean isReadOnly();

    ICProjectDescription getProjectDescription();

    /** Makes it the active configuration of its project description. */
    void setActive();

    /** @return a copy: project name to configuration id ("" = that project's active one) */
    Map<String, String> getReferenceInfo();

    void setReferenceInfo(Map<String, String> refs);
}
