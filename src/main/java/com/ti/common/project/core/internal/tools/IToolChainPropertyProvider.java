package com.ti.common.project.core.internal.tools;

/**
 * Answers questions about a tool chain of a build configuration.
 */
public interface IToolChainPropertyProvider {

    /** @return the settings stored with the tool chain's configuration. */
    Object getConfigurationSettings();
}
