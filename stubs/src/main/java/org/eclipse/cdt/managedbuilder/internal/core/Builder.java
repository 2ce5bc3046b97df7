// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.Builder (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.AbstractBuildRunner;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/** A builder: <code>command</code>, <code>arguments</code>, <code>buildPath</code>, <code>buildRunner</code>, <code>buildfileGenerator</code>, <code>autoBuildEnabled</code>. */
public class Builder extends BuildObject implements IBuilder {

    private final ToolChain parent;
    private Builder superClass;

    public Builder(ToolChain parent, Builder superClass, String id, String name, boolean isExtensionElement) {
        super(id, name, isExtensionElement);
        this.parent = parent;
        this.superClass = superClass;
    }

    Builder(ToolChain parent, IConfigurationElement el) {
        this(parent, null, el.getAttribute("id"), el.getAttribute("name"), true);
        read(el);
    }

    @Override
    public BuildObject getSuperObject() {
        return superClass;
    }

    void setSuperClass(Builder s) {
        superClass = s;
    }

    @Override
    public IToolChain getParent() {
        return parent;
    }

    @Override
    public String getCommand() {
        return getAttribute("command", "make");
    }

    @Override
    public String getArguments() {
        return getAttribute("arguments", "");
    }

    @Override
    public void setBuildPath(String path) {
        setAttribute("buildPath", path);
    }

    @Override
    public AbstractBuildRunner getBuildRunner() throws CoreException {
        // A builder with no buildRunner attribute on itself or any of its super-classes gets null
        // here, unlike CDT, whose builder then falls back to its external make runner.
        return (AbstractBuildRunner) createExecutable("buildRunner");
    }

    @Override
    public IManagedBuilderMakefileGenerator getBuildFileGenerator() {
        try {
            return (IManagedBuilderMakefileGenerator) createExecutable("buildfileGenerator");
        } catch (CoreException e) {
            ManagedBuildManager.log(e);
            return null;
        }
    }
}
