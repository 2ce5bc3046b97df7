// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.core.IOptionApplicability (plain host).
package org.eclipse.cdt.managedbuilder.core;

/** An option's <code>applicabilityCalculator</code>: whether the option goes into its tool's command flags. */
public interface IOptionApplicability {

    boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option);
}
