package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.services.IServiceCallback;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Base of the project services: each runs its commands and reports per-item errors to a callback. */
public abstract class AProjectService {

    /** Base of the service commands. */
    public static abstract class AServiceCommand implements IServiceCommand {
    }

    /** A callback that ignores every error. */
    public static final IServiceCallback NULL_CALLBACK = (message, code) -> {
    };

    /** @return The result of the command, if any; runs on the calling thread. */
    public abstract Object run(IServiceCommand cmd, IServiceCallback callback, IProgressMonitor monitor)
            throws CoreException;
}
