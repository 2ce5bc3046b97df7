package com.ti.common.project.core.internal.services;

/** A request to a project service. */
public interface IServiceCommand {
}
