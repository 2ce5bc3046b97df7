package com.ti.ccstudio.project.core.internal.tools;

/**
 * Takes part in codegen tool discovery; contributed to <code>com.ti.ccstudio.project.core.codegenToolDiscoveryParticipants</code>.
 */
public interface ICodegenToolDiscoveryParticipant {

    /** Called before the discovery initializes. */
    void preInitialize();

    /** Called after the discovery initialized. */
    void postInitialize();
}
