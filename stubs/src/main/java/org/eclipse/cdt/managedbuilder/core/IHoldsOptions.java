// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IHoldsOptions (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** A tool chain or tool: holds options. */
public interface IHoldsOptions extends IBuildObject {

    /** @return own options and the super-class's ones that no own option derives from */
    IOption[] getOptions();

    /** @return the first option whose id, or a super-class's id, is <code>id</code>; or <code>null</code> */
    IOption getOptionBySuperClassId(String id);
}
