package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.managedbuilder.core.ITool;

/** Takes part in the generation of a tool's command line. */
public interface ICommandLineGenerationParticipant {

    /**
     * Edits the flags of a tool invocation.
     *
     * @return The edited flags, or <code>null</code> to leave them unchanged.
     */
    String[] processFlags(String[] flags, ITool tool);

    /**
     * Edits the input resources of a tool invocation.
     *
     * @return The edited input resources, or <code>null</code> to leave them unchanged.
     */
    String[] processInputResources(String[] inputResources, ITool tool);
}
