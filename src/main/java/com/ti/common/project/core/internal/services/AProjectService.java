package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.services.IServiceCallback;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base of the project services: each runs the commands it supports and relays per-item results to
 * a callback.
 */
public abstract class AProjectService {

    /** Base of the command objects of the services. */
    public static abstract class AServiceCommand implements IServiceCommand {
    }

    /** A callback that ignores every result. */
    public static final IServiceCallback NULL_CALLBACK = new IServiceCallback() {
        @Override
        public void handleError(String message, int code) {
        }
    };

    /** Only sub-classes are instantiated. */
    protected AProjectService() {
    }

    /**
     * Runs the given command on the calling thread.
     *
     * @param monitor Receives the progress; may be <code>null</code>.
     * @return The result of the command, if any.
     * @throws CoreException If the request as a whole fails.
     */
    public abstract Object run(IServiceCommand cmd, IServiceCallback callback, IProgressMonitor monitor)
            throws CoreException;
}
