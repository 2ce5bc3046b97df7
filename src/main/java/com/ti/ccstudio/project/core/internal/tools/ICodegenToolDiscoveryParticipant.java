package com.ti.ccstudio.project.core.internal.tools;

/**
 * Takes part in the codegen tool discovery. Participants are contributed to the extension point
 * <code>com.ti.ccstudio.project.core.codegenToolDiscoveryParticipants</code> (attribute
 * <code>class</code>).
 */
public interface ICodegenToolDiscoveryParticipant {

    /**
     * Called before the discovery is initialized.
     */
    void preInitialize();

    /**
     * Called after the discovery is initialized.
     */
    void postInitialize();
}
