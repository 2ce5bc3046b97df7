// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IHoldsOptions: plain host, only the members the project uses.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build object that holds options (tool chain, tool).
 */
public interface IHoldsOptions extends IBuildObject {

    /** @return the options, own ones replacing the super-class's ones they derive from */
    IOption[] getOptions();

    /** @return the option with this id among {@link #getOptions()}, or <code>null</code> */
    IOption getOptionById(String id);

    /**
     * @return the first option among {@link #getOptions()} whose id or one of whose super-classes'
     *         ids is <code>id</code>, or <code>null</code>
     */
    IOption getOptionBySuperClassId(String id);
}
