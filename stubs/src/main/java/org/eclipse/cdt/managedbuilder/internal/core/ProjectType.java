// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ProjectType: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A project type of the build definitions with its configurations.
 */
public class ProjectType extends BuildObject implements IProjectType {

    private ProjectType superClass;
    private final List<Configuration> configurations = new ArrayList<Configuration>();

    public ProjectType(IConfigurationElement el, ExtensionModel model) {
        super(el.getAttribute("id"), el.getAttribute("name"), true); //$NON-NLS-1$ //$NON-NLS-2$
        readAttributes(el);
        for (IConfigurationElement c : el.getChildren("configuration")) //$NON-NLS-1$
            configurations.add(model.register(new Configuration(this, c, model)));
    }

    @Override
    protected BuildObject getSuperObject() {
        return superClass;
    }

    void setSuperClass(ProjectType s) {
        superClass = s;
    }

    @Override
    public IProjectType getSuperClass() {
        return superClass;
    }

    @Override
    public boolean isAbstract() {
        return getBooleanAttribute("isAbstract", false); //$NON-NLS-1$
    }

    @Override
    public IConfiguration[] getConfigurations() {
        if (configurations.isEmpty() && superClass != null)
            return superClass.getConfigurations();
        return configurations.toArray(new IConfiguration[configurations.size()]);
    }

    @Override
    public IConfiguration getConfiguration(String id) {
        for (IConfiguration c : getConfigurations())
            if (c.getId().equals(id))
                return c;
        return null;
    }

    @Override
    public String getBuildArtefactType() {
        return getAttribute("buildArtefactType"); //$NON-NLS-1$
    }
}
