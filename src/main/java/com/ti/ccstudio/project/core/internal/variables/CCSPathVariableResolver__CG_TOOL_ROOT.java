/*
 * Resolves CG_TOOL_ROOT per project. It reads the project's ISA family and code generation tool
 * version and asks CodegenToolDiscoveryManager for the matching tool. The tool location's
 * canonical absolute path is then returned as a URI string.
 */
package com.ti.ccstudio.project.core.internal.variables;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class CCSPathVariableResolver__CG_TOOL_ROOT extends BaseCCSPathVariableResolver
{
	@Override
	public String[] getVariableNames(String variable, IResource resource)
	{
		return new String[]
		{
			VAR__CG_TOOL_ROOT
		};
	}

	@Override
	protected String doGetValue(String variable, IResource resource)
	{
		IProject project = resource.getProject();

		if(VAR__CG_TOOL_ROOT.equals(variable))
		{
			// Exceptions from the project queries, the lookup or canonicalisation are swallowed
			// and end in the empty string.
			try
			{
				ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(project);
				Version cgtVersion = ProjectCoreUtils.getCodegenVersion(project);

				CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily, cgtVersion);
				// A null tool means no discovered tool matches this family and version pair, so
				// the variable resolves to empty.
				if(tool == null)
				{
					return STR_EMPTY;
				}

				return CTIProjectCoreUtils.asURI(
					tool.getLocation().toFile().getCanonicalFile().getAbsolutePath()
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
