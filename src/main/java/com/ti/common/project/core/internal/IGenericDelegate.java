package com.ti.common.project.core.internal;

import com.ti.common.project.core.internal.build.ICommandLineGenerationParticipant;
import com.ti.common.project.core.internal.build.IScannerInfoContributor;

/**
 * A delegate contributed through the extension point
 * <code>com.ti.ccstudio.project.core.genericDelegates</code> that takes part in command line
 * generation and scanner info collection.
 */
public interface IGenericDelegate {

    /** @return The participant in command line generation, or <code>null</code> if none. */
    ICommandLineGenerationParticipant getCommandLineGenerationParticipant();

    /** @return The contributor of scanner info, or <code>null</code> if none. */
    IScannerInfoContributor getScannerInfoContributor();
}
