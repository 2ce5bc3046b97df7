// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.InputType: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An input type of a tool (attributes <code>sources</code>, <code>dependencyExtensions</code>,
 * <code>buildVariable</code>, <code>primaryInput</code>, <code>multipleOfType</code>).
 */
public class InputType extends BuildObject implements IInputType {

    private final Tool parent;
    private InputType superClass;

    public InputType(Tool parent, IConfigurationElement el) {
        super(el.getAttribute("id"), el.getAttribute("name"), true); //$NON-NLS-1$ //$NON-NLS-2$
        this.parent = parent;
        readAttributes(el);
    }

    @Override
    protected BuildObject getSuperObject() {
        return superClass;
    }

    void setSuperClass(InputType s) {
        superClass = s;
    }

    @Override
    public ITool getParent() {
        return parent;
    }

    @Override
    public IInputType getSuperClass() {
        return superClass;
    }

    @Override
    public String[] getSourceExtensions(ITool tool) {
        return Tool.split(getAttribute("sources")); //$NON-NLS-1$
    }

    @Override
    public String[] getDependencyExtensions(ITool tool) {
        return Tool.split(getAttribute("dependencyExtensions")); //$NON-NLS-1$
    }

    @Override
    public String getBuildVariable() {
        return getAttribute("buildVariable"); //$NON-NLS-1$
    }

    @Override
    public boolean getPrimaryInput() {
        return getBooleanAttribute("primaryInput", false); //$NON-NLS-1$
    }

    @Override
    public boolean getMultipleOfType() {
        return getBooleanAttribute("multipleOfType", false); //$NON-NLS-1$
    }
}
