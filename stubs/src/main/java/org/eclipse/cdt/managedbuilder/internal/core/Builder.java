// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.Builder: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.AbstractBuildRunner;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A builder (attributes <code>command</code>, <code>arguments</code>, <code>buildPath</code>,
 * <code>buildRunner</code>, <code>buildfileGenerator</code> or <code>makefileGenerator</code>,
 * <code>autoBuildEnabled</code>, <code>isManagedBuildOn</code>).
 */
public class Builder extends BuildObject implements IBuilder {

    private ToolChain parent;
    private Builder superClass;

    public Builder(ToolChain parent, Builder superClass, String id, String name, boolean isExtensionElement) {
        super(id, name, isExtensionElement);
        this.parent = parent;
        this.superClass = superClass;
    }

    public Builder(ToolChain parent, IConfigurationElement el) {
        this(parent, null, el.getAttribute("id"), el.getAttribute("name"), true); //$NON-NLS-1$ //$NON-NLS-2$
        readAttributes(el);
    }

    @Override
    protected BuildObject getSuperObject() {
        return superClass;
    }

    public void setSuperClass(Builder s) {
        superClass = s;
    }

    @Override
    public IBuilder getSuperClass() {
        return superClass;
    }

    @Override
    public IToolChain getParent() {
        return parent;
    }

    public void setParent(ToolChain parent) {
        this.parent = parent;
    }

    @Override
    public String getCommand() {
        String c = getAttribute("command"); //$NON-NLS-1$
        return c == null ? "make" : c; //$NON-NLS-1$
    }

    @Override
    public void setCommand(String command) {
        setAttribute("command", command); //$NON-NLS-1$
    }

    @Override
    public String getArguments() {
        String a = getAttribute("arguments"); //$NON-NLS-1$
        return a == null ? "" : a; //$NON-NLS-1$
    }

    @Override
    public void setArguments(String arguments) {
        setAttribute("arguments", arguments); //$NON-NLS-1$
    }

    @Override
    public String getBuildPath() {
        return getAttribute("buildPath"); //$NON-NLS-1$
    }

    @Override
    public void setBuildPath(String path) {
        setAttribute("buildPath", path); //$NON-NLS-1$
    }

    @Override
    public AbstractBuildRunner getBuildRunner() throws CoreException {
        Object o = createExecutable("buildRunner"); //$NON-NLS-1$
        if (o == null)
            return null;
        if (!(o instanceof AbstractBuildRunner))
            throw new CoreException(new Status(IStatus.ERROR, ManagedBuildManager.PLUGIN_ID,
                    "The build runner of " + getId() + " is not an AbstractBuildRunner: " + o.getClass().getName())); //$NON-NLS-1$ //$NON-NLS-2$
        return (AbstractBuildRunner) o;
    }

    @Override
    public IManagedBuilderMakefileGenerator getBuildFileGenerator() {
        try {
            Object o = hasExecutable("buildfileGenerator") ? createExecutable("buildfileGenerator") //$NON-NLS-1$ //$NON-NLS-2$
                    : createExecutable("makefileGenerator"); //$NON-NLS-1$
            if (o instanceof IManagedBuilderMakefileGenerator)
                return (IManagedBuilderMakefileGenerator) o;
        } catch (CoreException e) {
            ManagedBuildManager.log(e);
        }
        return null;
    }

    @Override
    public boolean isAutoBuildEnable() {
        return getBooleanAttribute("autoBuildEnabled", false); //$NON-NLS-1$
    }

    @Override
    public boolean isManagedBuildOn() {
        return getBooleanAttribute("isManagedBuildOn", true); //$NON-NLS-1$
    }
}
