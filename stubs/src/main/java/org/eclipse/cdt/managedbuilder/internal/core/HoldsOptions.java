// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.HoldsOptions (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/** A tool chain or tool: own options replace the super-class's options they derive from. */
public abstract class HoldsOptions extends BuildObject implements IHoldsOptions {

    protected final Map<String, Option> ownOptions = new LinkedHashMap<String, Option>();

    protected HoldsOptions(String id, String name, boolean isExtensionElement) {
        super(id, name, isExtensionElement);
    }

    @Override
    public IOption[] getOptions() {
        BuildObject sup = getSuperObject();
        List<IOption> result = new ArrayList<IOption>(
                sup instanceof HoldsOptions ? Arrays.asList(((HoldsOptions) sup).getOptions()) : List.of());
        for (Option own : ownOptions.values()) {
            int index = -1;
            for (IOption a = own.getSuperClass(); a != null && index < 0; a = a.getSuperClass())
                for (int i = 0; i < result.size() && index < 0; i++)
                    if (result.get(i) == a)
                        index = i;
            if (index >= 0)
                result.set(index, own);
            else
                result.add(own);
        }
        return result.toArray(new IOption[result.size()]);
    }

    @Override
    public IOption getOptionBySuperClassId(String id) {
        for (IOption o : getOptions())
            for (IOption a = o; a != null; a = a.getSuperClass())
                if (a.getId().equals(id))
                    return o;
        return null;
    }

    public List<Option> getOwnOptions() {
        return new ArrayList<Option>(ownOptions.values());
    }

    public void addOption(Option o) {
        ownOptions.put(o.getId(), o);
    }

    /** @return the option of this holder to set: own, an own one deriving from it, or a new own child (id <code>&lt;option id&gt;.&lt;number&gt;</code>) */
    public Option getOptionToSet(IOption option) throws BuildException {
        if (isExtensionElement)
            throw new BuildException("A build definitions' element cannot be changed: " + id);
        if (option.getOptionHolder() == this)
            return (Option) option;
        for (Option own : ownOptions.values())
            for (IOption a = own.getSuperClass(); a != null; a = a.getSuperClass())
                if (a == option)
                    return own;
        Option o = new Option(this, (Option) option, ManagedBuildManager.calculateChildId(option.getId(), null), null, false);
        addOption(o);
        return o;
    }
}
