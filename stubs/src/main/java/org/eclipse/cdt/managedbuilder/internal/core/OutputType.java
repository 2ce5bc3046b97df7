// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.OutputType: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An output type of a tool (attributes <code>outputs</code>, <code>outputPrefix</code>,
 * <code>outputNames</code>, <code>namePattern</code>, <code>nameProvider</code>,
 * <code>buildVariable</code>, <code>primaryOutput</code>, <code>primaryInputType</code>).
 */
public class OutputType extends BuildObject implements IOutputType {

    private final Tool parent;
    private OutputType superClass;
    private IManagedOutputNameProvider nameProvider;
    private boolean nameProviderCreated;

    public OutputType(Tool parent, IConfigurationElement el) {
        super(el.getAttribute("id"), el.getAttribute("name"), true); //$NON-NLS-1$ //$NON-NLS-2$
        this.parent = parent;
        readAttributes(el);
    }

    @Override
    protected BuildObject getSuperObject() {
        return superClass;
    }

    void setSuperClass(OutputType s) {
        superClass = s;
    }

    @Override
    public ITool getParent() {
        return parent;
    }

    @Override
    public IOutputType getSuperClass() {
        return superClass;
    }

    @Override
    public String[] getOutputExtensions() {
        return Tool.split(getAttribute("outputs")); //$NON-NLS-1$
    }

    @Override
    public String getOutputPrefix() {
        String p = getAttribute("outputPrefix"); //$NON-NLS-1$
        return p == null ? "" : p; //$NON-NLS-1$
    }

    @Override
    public String[] getOutputNames() {
        return Tool.split(getAttribute("outputNames")); //$NON-NLS-1$
    }

    @Override
    public String getNamePattern() {
        return getAttribute("namePattern"); //$NON-NLS-1$
    }

    @Override
    public synchronized IManagedOutputNameProvider getNameProvider() {
        if (!nameProviderCreated) {
            nameProviderCreated = true;
            try {
                Object o = createExecutable("nameProvider"); //$NON-NLS-1$
                if (o instanceof IManagedOutputNameProvider)
                    nameProvider = (IManagedOutputNameProvider) o;
            } catch (CoreException e) {
                ManagedBuildManager.log(e);
            }
        }
        return nameProvider;
    }

    @Override
    public String getBuildVariable() {
        return getAttribute("buildVariable"); //$NON-NLS-1$
    }

    @Override
    public boolean getPrimaryOutput() {
        return getBooleanAttribute("primaryOutput", false); //$NON-NLS-1$
    }

    @Override
    public String getPrimaryInputTypeId() {
        return getAttribute("primaryInputType"); //$NON-NLS-1$
    }
}
