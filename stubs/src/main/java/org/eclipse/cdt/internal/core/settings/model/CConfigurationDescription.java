// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription (plain host).
package org.eclipse.cdt.internal.core.settings.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.cdtvariables.StorableCdtVariables;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;

/** A configuration description: id, name, its managed build configuration, references to other projects, user-defined build variables. */
public class CConfigurationDescription implements ICConfigurationDescription {

    private final CProjectDescription projectDescription;
    private final String id;
    private final String name;
    private final Configuration configuration;
    private final Map<String, String> referenceInfo = new LinkedHashMap<String, String>();
    private final StorableCdtVariables macros = new StorableCdtVariables();

    public CConfigurationDescription(CProjectDescription projectDescription, String id, String name, Configuration configuration) {
        this.projectDescription = projectDescription;
        this.id = id;
        this.name = name;
        this.configuration = configuration;
        configuration.setConfigurationDescription(this);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isReadOnly() {
        return projectDescription.isReadOnly();
    }

    @Override
    public ICProjectDescription getProjectDescription() {
        return projectDescription;
    }

    /**
     * This stub has no read-only check here, unlike CDT, whose setActive throws
     * WriteAccessException on a read-only description.
     */
    @Override
    public void setActive() {
        projectDescription.setActiveConfiguration(this);
    }

    @Override
    public synchronized Map<String, String> getReferenceInfo() {
        return new LinkedHashMap<String, String>(referenceInfo);
    }

    /**
     * This stub replaces the references on any configuration description, applied (read-only) ones
     * included, while CDT throws WriteAccessException when the description is read-only.
     */
    @Override
    public synchronized void setReferenceInfo(Map<String, String> refs) {
        referenceInfo.clear();
        referenceInfo.putAll(refs);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public StorableCdtVariables getMacros() {
        return macros;
    }
}
