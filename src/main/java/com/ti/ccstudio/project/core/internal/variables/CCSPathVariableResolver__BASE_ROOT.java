/*
 * Resolves CCS_BASE_ROOT to a URI string built from the canonical absolute path of PathManager's
 * CCS base directory.
 */
package com.ti.ccstudio.project.core.internal.variables;

import com.ti.ccstudio.core.PathManager;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.core.resources.IResource;

public class CCSPathVariableResolver__BASE_ROOT extends BaseCCSPathVariableResolver
{
	@Override
	public String[] getVariableNames(String variable, IResource resource)
	{
		return new String[]
		{
			VAR__CCS_BASE_ROOT
		};
	}

	@Override
	protected String doGetValue(String variable, IResource resource)
	{
		// Any other name, or any exception while canonicalising or converting the path, falls
		// through to the empty string.
		if(VAR__CCS_BASE_ROOT.equals(variable))
		{
			try
			{
				return CTIProjectCoreUtils.asURI(
					PathManager.INSTANCE.getCCSBaseDir().toFile().getCanonicalFile().getAbsolutePath()
				).toString();
			}
			catch (Exception ignore)
			{
				// Ignore
			}
		}

		return STR_EMPTY;
	}
}
