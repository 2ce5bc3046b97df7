/*
 * Supplies values for CCS path variables through the Eclipse PathVariableResolver mechanism. The
 * final getValue checks two things first: the workspace must be open, and the resource's project
 * must be a CCS project that ProjectStateMonitor reports as loaded. If either check fails it
 * returns an empty string. Only after both pass does it delegate to the subclass's doGetValue, and
 * each shown subclass handles one of the names declared here.
 */
package com.ti.ccstudio.project.core.internal.variables;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.variableresolvers.PathVariableResolver;

public abstract class BaseCCSPathVariableResolver extends PathVariableResolver
{
	public static final String VAR__CCS_INSTALL_ROOT = "CCS_INSTALL_ROOT"; //$NON-NLS-1$
	public static final String VAR__CCS_BASE_ROOT = "CCS_BASE_ROOT"; //$NON-NLS-1$

	public static final String VAR__CG_TOOL_ROOT = "CG_TOOL_ROOT"; //$NON-NLS-1$

	public static final String VAR__TI_PRODUCTS_DIR = "TI_PRODUCTS_DIR"; //$NON-NLS-1$

	public static final String VAR__EXTERNAL_BUILD_ARTIFACT = "EXTERNAL_BUILD_ARTIFACT"; //$NON-NLS-1$

	protected static final String STR_EMPTY = ""; //$NON-NLS-1$

	/**
	 * Declared final so every subclass goes through the same guards before resolving anything.
	 */
	@Override
	public final String getValue(String variable, IResource resource)
	{
		// Ensure the core is started
		Workspace workspace = (Workspace)ResourcesPlugin.getWorkspace();
		if(!workspace.isOpen())
		{
			return STR_EMPTY;
		}

		// Ensure we are in a CCS Project and it is loaded
		IProject project = resource.getProject();
		// Both conditions must hold, so a CCS project that has not finished loading also resolves
		// to the empty string.
		if(!ProjectCoreUtils.isCCSProject(project)
			|| !ProjectStateMonitor.INSTANCE.isLoaded(project))
		{
			return STR_EMPTY;
		}

		return doGetValue(variable, resource);
	}

	/**
	 * Called only for a resource whose project passed the guards in getValue.
	 */
	protected abstract String doGetValue(String variable, IResource resource);
}
