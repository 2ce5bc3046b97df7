package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.managedbuilder.core.ITool;

/** Takes part in the generation of a tool's command line. */
public interface ICommandLineGenerationParticipant {

    /** @return The edited flags, or <code>null</code> to keep them. */
    String[] processFlags(String[] flags, ITool tool);

    /** @return The edited input resources, or <code>null</code> to keep them. */
    String[] processInputResources(String[] inputResources, ITool tool);
}
