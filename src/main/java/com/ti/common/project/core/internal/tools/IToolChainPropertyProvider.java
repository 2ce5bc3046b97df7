package com.ti.common.project.core.internal.tools;

/** Answers questions about the tool chain of a build configuration. */
public interface IToolChainPropertyProvider {

    /** @return The settings stored with the configuration. */
    Object getConfigurationSettings();
}
