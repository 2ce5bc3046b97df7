// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription: plain host.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.internal.core.cdtvariables.StorableCdtVariables;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;

/**
 * A configuration description: id, name, the managed build configuration, references to other
 * projects' configurations, user-defined build variables and storage modules.
 */
public class CConfigurationDescription implements ICConfigurationDescription {

    private final CProjectDescription projectDescription;
    private final String id;
    private String name;
    private String description;
    private Configuration configuration;
    private final Map<String, String> referenceInfo = new LinkedHashMap<String, String>();
    private final StorableCdtVariables macros = new StorableCdtVariables();
    private final CStorage storage;

    public CConfigurationDescription(CProjectDescription projectDescription, String id, String name, CStorage storage) {
        this.projectDescription = projectDescription;
        this.id = id;
        this.name = name;
        this.storage = storage == null ? new CStorage() : storage;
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
    public void setName(String name) {
        this.name = name;
        if (configuration != null)
            configuration.setName(name);
        projectDescription.setModified();
    }

    @Override
    public String getDescription() {
        return description == null ? "" : description; //$NON-NLS-1$
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
        projectDescription.setModified();
    }

    @Override
    public boolean isReadOnly() {
        return projectDescription.isReadOnly();
    }

    @Override
    public ICProjectDescription getProjectDescription() {
        return projectDescription;
    }

    @Override
    public boolean isActive() {
        return projectDescription.getActiveConfiguration() == this;
    }

    @Override
    public void setActive() {
        projectDescription.setActiveConfiguration(this);
    }

    @Override
    public synchronized Map<String, String> getReferenceInfo() {
        return new LinkedHashMap<String, String>(referenceInfo);
    }

    @Override
    public synchronized void setReferenceInfo(Map<String, String> refs) {
        referenceInfo.clear();
        if (refs != null)
            referenceInfo.putAll(refs);
        projectDescription.setModified();
    }

    /** @return the managed build configuration, or <code>null</code> */
    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        if (configuration != null)
            configuration.setConfigurationDescription(this);
    }

    /** @return the user-defined build variables of this configuration */
    public StorableCdtVariables getMacros() {
        return macros;
    }

    @Override
    public ICStorageElement getStorage(String id, boolean create) {
        return storage.getStorage(id, create);
    }

    @Override
    public void removeStorage(String id) {
        storage.removeStorage(id);
    }

    public CStorage getCStorage() {
        return storage;
    }

    @Override
    public String toString() {
        return "CConfigurationDescription[" + id + ", " + name + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
