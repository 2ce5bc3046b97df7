// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.settings.model.CProjectDescription: plain host.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * A project description: configuration descriptions in order, the active one, project storage
 * modules (the configuration relations are the <code>configRelations</code> attribute of module
 * <code>org.eclipse.cdt.core.settings</code>, 1 when not set) and the managed project. The applied
 * description is read-only (reported by {@link #isReadOnly()}, not enforced).
 */
public class CProjectDescription implements ICProjectDescription {

    public static final String SETTINGS_MODULE = "org.eclipse.cdt.core.settings"; //$NON-NLS-1$
    public static final String CONFIG_RELATIONS = "configRelations"; //$NON-NLS-1$

    private final IProject project;
    private final List<CConfigurationDescription> configurations = new ArrayList<CConfigurationDescription>();
    private CConfigurationDescription active;
    private final CStorage storage;
    private ManagedProject managedProject;
    private boolean readOnly;
    private boolean modified;

    public CProjectDescription(IProject project, CStorage storage) {
        this.project = project;
        this.storage = storage == null ? new CStorage() : storage;
        this.storage.getStorage(SETTINGS_MODULE, true);
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public String getId() {
        return project.getName();
    }

    @Override
    public String getName() {
        return project.getName();
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    public void setModified() {
        modified = true;
    }

    public void clearModified() {
        modified = false;
    }

    @Override
    public synchronized ICConfigurationDescription[] getConfigurations() {
        return configurations.toArray(new ICConfigurationDescription[configurations.size()]);
    }

    public synchronized List<CConfigurationDescription> getConfigurationList() {
        return new ArrayList<CConfigurationDescription>(configurations);
    }

    /** Adds a configuration description; the first one added becomes active. */
    public synchronized void addConfiguration(CConfigurationDescription cfg) {
        configurations.add(cfg);
        if (active == null)
            active = cfg;
        modified = true;
    }

    @Override
    public synchronized ICConfigurationDescription getActiveConfiguration() {
        return active;
    }

    @Override
    public synchronized void setActiveConfiguration(ICConfigurationDescription cfg) {
        if (cfg instanceof CConfigurationDescription && configurations.contains(cfg) && active != cfg) {
            active = (CConfigurationDescription) cfg;
            modified = true;
        }
    }

    @Override
    public synchronized ICConfigurationDescription getConfigurationByName(String name) {
        for (CConfigurationDescription c : configurations)
            if (c.getName().equals(name))
                return c;
        return null;
    }

    @Override
    public synchronized ICConfigurationDescription getConfigurationById(String id) {
        for (CConfigurationDescription c : configurations)
            if (c.getId().equals(id))
                return c;
        return null;
    }

    @Override
    public ICConfigurationDescription getDefaultSettingConfiguration() {
        return getActiveConfiguration();
    }

    @Override
    public ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base)
            throws CoreException {
        CConfigurationDescription c = DescriptionXml.copyConfiguration(this, (CConfigurationDescription) base, id, name);
        addConfiguration(c);
        return c;
    }

    @Override
    public synchronized void removeConfiguration(String name) {
        ICConfigurationDescription c = getConfigurationByName(name);
        if (c != null)
            removeConfiguration(c);
    }

    @Override
    public synchronized void removeConfiguration(ICConfigurationDescription cfg) {
        if (configurations.remove(cfg)) {
            if (active == cfg)
                active = configurations.isEmpty() ? null : configurations.get(0);
            modified = true;
        }
    }

    @Override
    public int getConfigurationRelations() {
        return CDataUtil.getInteger(storage.getStorage(SETTINGS_MODULE, true), CONFIG_RELATIONS,
                CONFIGS_INDEPENDENT);
    }

    @Override
    public void setConfigurationRelations(int status) {
        CDataUtil.setInteger(storage.getStorage(SETTINGS_MODULE, true), CONFIG_RELATIONS, status);
        modified = true;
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

    /** @return the managed project, or <code>null</code> for a project that is not managed */
    public ManagedProject getManagedProject() {
        return managedProject;
    }

    public void setManagedProject(ManagedProject managedProject) {
        this.managedProject = managedProject;
    }

    @Override
    public String toString() {
        return "CProjectDescription[" + project.getName() + (readOnly ? ", applied" : "") + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
