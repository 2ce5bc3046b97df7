package com.ti.common.project.core.services;

/** Receives the results of a project service request. */
public interface IServiceCallback {

    /** Reports the failure of one item; the service goes on with the others. */
    void handleError(String message, int code);
}
