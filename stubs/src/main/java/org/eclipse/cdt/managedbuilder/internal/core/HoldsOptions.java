// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.HoldsOptions: plain host model.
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

/**
 * A build object holding options: own options, and the super-class's ones not replaced by an own
 * option deriving from them.
 */
public abstract class HoldsOptions extends BuildObject implements IHoldsOptions {

    protected final Map<String, Option> ownOptions = new LinkedHashMap<String, Option>();

    protected HoldsOptions(String id, String name, boolean isExtensionElement) {
        super(id, name, isExtensionElement);
    }

    /** @return the options holder this one derives from */
    public HoldsOptions getSuperHolder() {
        BuildObject s = getSuperObject();
        return s instanceof HoldsOptions ? (HoldsOptions) s : null;
    }

    @Override
    public IOption[] getOptions() {
        HoldsOptions sup = getSuperHolder();
        List<IOption> result = sup == null ? new ArrayList<IOption>()
                : new ArrayList<IOption>(Arrays.asList(sup.getOptions()));
        for (Option own : ownOptions.values()) {
            int index = -1;
            for (IOption a = own.getSuperClass(); a != null && index < 0; a = a.getSuperClass())
                index = indexOfIdentity(result, a);
            if (index >= 0)
                result.set(index, own);
            else
                result.add(own);
        }
        return result.toArray(new IOption[result.size()]);
    }

    private static int indexOfIdentity(List<IOption> list, IOption o) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i) == o)
                return i;
        return -1;
    }

    @Override
    public IOption getOptionById(String id) {
        for (IOption o : getOptions())
            if (o.getId().equals(id))
                return o;
        return null;
    }

    @Override
    public IOption getOptionBySuperClassId(String id) {
        if (id == null)
            return null;
        for (IOption o : getOptions())
            for (IOption a = o; a != null; a = a.getSuperClass())
                if (id.equals(a.getId()))
                    return o;
        return null;
    }

    /** @return the own options */
    public List<Option> getOwnOptions() {
        return new ArrayList<Option>(ownOptions.values());
    }

    public Option createOption(IOption superClass, String id, String name, boolean isExtensionElement) {
        Option o = new Option(this, (Option) superClass, id, name, isExtensionElement);
        addOption(o);
        return o;
    }

    public void addOption(Option o) {
        ownOptions.put(o.getId(), o);
    }

    public void removeOption(IOption o) {
        ownOptions.remove(o.getId());
    }

    /**
     * @return the option of this holder to put a value in: the option itself when it is own, an own
     *         option deriving from it, or a new own option deriving from it
     */
    public Option getOptionToSet(IOption option) throws BuildException {
        if (isExtensionElement)
            throw new BuildException("An element of the build definitions cannot be changed: " + getId()); //$NON-NLS-1$
        if (option.getOptionHolder() == this)
            return (Option) option;
        for (Option own : ownOptions.values())
            for (IOption a = own.getSuperClass(); a != null; a = a.getSuperClass())
                if (a == option)
                    return own;
        return createOption(option, ManagedBuildManager.calculateChildId(option.getId(), null), null, false);
    }
}
