package com.ti.common.project.core.internal;

import com.ti.common.project.core.internal.build.ICommandLineGenerationParticipant;
import com.ti.common.project.core.internal.build.IScannerInfoContributor;

/** A delegate of the extension point <code>genericDelegates</code>. */
public interface IGenericDelegate {

    /** @return The participant in command line generation, or <code>null</code>. */
    ICommandLineGenerationParticipant getCommandLineGenerationParticipant();

    /** @return The contributor of scanner info, or <code>null</code>. */
    IScannerInfoContributor getScannerInfoContributor();
}
