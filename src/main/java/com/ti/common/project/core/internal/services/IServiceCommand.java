package com.ti.common.project.core.internal.services;

/**
 * A command object that describes a request to a project service.
 */
public interface IServiceCommand {
}
