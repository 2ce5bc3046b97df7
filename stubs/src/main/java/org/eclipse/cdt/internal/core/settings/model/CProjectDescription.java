// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.settings.model.CProjectDescription (plain host).
package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.internal.core.settings.model.xml.XmlStorageElement;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A project description: configuration descriptions in order, the active one, project storage
 * modules (DOM elements) and the managed project. The applied description reports read-only.
 */
public class CProjectDescription implements ICProjectDescription {

    private static final String SETTINGS = "org.eclipse.cdt.core.settings";

    private final IProject project;
    private final List<CConfigurationDescription> configurations = new ArrayList<CConfigurationDescription>();
    private CConfigurationDescription active;
    final Document doc = DescriptionXml.newDocument();
    final Map<String, Element> storage = new LinkedHashMap<String, Element>();
    private ManagedProject managedProject;
    private boolean readOnly;

    public CProjectDescription(IProject project, String projectTypeId) {
        this.project = project;
        managedProject = new ManagedProject(this, projectTypeId);
        getStorage(SETTINGS, true);
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public ManagedProject getManagedProject() {
        return managedProject;
    }

    @Override
    public synchronized ICConfigurationDescription[] getConfigurations() {
        return configurations.toArray(new ICConfigurationDescription[configurations.size()]);
    }

    public synchronized List<CConfigurationDescription> getConfigurationList() {
        return new ArrayList<CConfigurationDescription>(configurations);
    }

    /** Adds a configuration description; the first becomes active. */
    public synchronized void addConfiguration(CConfigurationDescription cfg) {
        configurations.add(cfg);
        if (active == null)
            active = cfg;
    }

    public synchronized void removeConfiguration(ICConfigurationDescription cfg) {
        configurations.remove(cfg);
        if (active == cfg)
            active = configurations.isEmpty() ? null : configurations.get(0);
    }

    @Override
    public synchronized ICConfigurationDescription getActiveConfiguration() {
        return active;
    }

    /**
     * This stub never checks read-only and silently keeps the current active configuration when
     * the given one is not in this description, while CDT throws WriteAccessException on a
     * read-only project description.
     */
    @Override
    public synchronized void setActiveConfiguration(ICConfigurationDescription cfg) {
        if (configurations.contains(cfg))
            active = (CConfigurationDescription) cfg;
    }

    @Override
    public synchronized ICConfigurationDescription getConfigurationByName(String name) {
        return configurations.stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public synchronized ICConfigurationDescription getConfigurationById(String id) {
        return configurations.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public int getConfigurationRelations() {
        String r = getStorage(SETTINGS, true).getAttribute("configRelations");
        return r == null ? 1 : Integer.parseInt(r);
    }

    @Override
    public void setConfigurationRelations(int status) {
        getStorage(SETTINGS, true).setAttribute("configRelations", Integer.toString(status));
    }

    @Override
    public synchronized ICStorageElement getStorage(String id, boolean create) {
        if (!storage.containsKey(id) && create)
            storage.put(id, doc.createElement("storageModule"));
        return storage.containsKey(id) ? new XmlStorageElement(storage.get(id)) : null;
    }
}
