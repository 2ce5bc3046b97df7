// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.ProjectType (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.runtime.IConfigurationElement;

/** A project type of the build definitions with its configurations. */
public class ProjectType extends BuildObject implements IProjectType {

    private final List<Configuration> configurations = new ArrayList<Configuration>();

    ProjectType(IConfigurationElement el, ExtensionModel model) {
        super(el.getAttribute("id"), el.getAttribute("name"), true);
        read(el);
        for (IConfigurationElement c : el.getChildren("configuration"))
            configurations.add(model.register(new Configuration(c, model)));
    }

    @Override
    public BuildObject getSuperObject() {
        // Always null here, so a project type never inherits from another; in CDT a project type
        // can name a superClass and inherit from it.
        return null;
    }

    @Override
    public IConfiguration[] getConfigurations() {
        return configurations.toArray(new IConfiguration[configurations.size()]);
    }
}
