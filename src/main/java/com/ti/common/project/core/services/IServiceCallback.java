package com.ti.common.project.core.services;

/** Receives the results of a project service request. */
public interface IServiceCallback {

    /** Reports a failure of one item of the request; the service goes on with the others. */
    void handleError(String message, int code);
}
