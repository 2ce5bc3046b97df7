package com.ti.ccstudio.project.core.internal.options;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;

/**
 * Applicability of the compiler options that CompilerCommandLineGenerator adds to a command line itself (the command
 * files, and the C++ options for C++ sources only): they stay out of the tool's own flags.
 */
public class GeneratorOptionApplicabilityCalculator implements IOptionApplicability {

    @Override
    public boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option) {
        return false;
    }
}
