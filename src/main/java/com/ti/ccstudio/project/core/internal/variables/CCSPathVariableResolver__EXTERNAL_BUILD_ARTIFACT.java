package com.ti.ccstudio.project.core.internal.variables;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class CCSPathVariableResolver__EXTERNAL_BUILD_ARTIFACT extends BaseCCSPathVariableResolver
{
	@Override
	public String[] getVariableNames(String variable, IResource resource)
	{
		return new String[]
		{
			VAR__EXTERNAL_BUILD_ARTIFACT
		};
	}

	@Override
	protected String doGetValue(String variable, IResource resource)
	{
		IProject project = resource.getProject();

		if(VAR__EXTERNAL_BUILD_ARTIFACT.equals(variable))
		{
			try
			{
				// We are only valid if there is a build directory
				IPath buildDirectoryPath = CTIProjectCoreUtils.getBuildDirectory(project);
				if(buildDirectoryPath == null)
				{
					return STR_EMPTY;
				}

				// We are only valid if the resource is in the build directory
				IPath resourcePath = project.getLocation().append(resource.getProjectRelativePath());
				// The resource path is rebuilt from the project location so it can be
				// prefix-compared with the build directory.
				if(!buildDirectoryPath.isPrefixOf(resourcePath))
				{
					return STR_EMPTY;
				}

				// We are only valid if a different build artifact location exists
				IPath buildArtifactLocation = CTIProjectCoreUtils.getBuildArtifactLocation(project);
				// A null or empty artifact location counts as none.
				if(buildArtifactLocation == null
					|| buildArtifactLocation.isEmpty())
				{
					return STR_EMPTY;
				}

				// We are only valid if the provided build artifact location is outside the project
				if (project.getLocation().isPrefixOf(buildArtifactLocation))
				{
					return STR_EMPTY;
				}

				// Reached only when the resource lies in the build directory and the artifact
				// location is set and outside the project. Failures resolve to the empty string.
				return CTIProjectCoreUtils.asURI(
					buildArtifactLocation.toFile().getCanonicalFile().getAbsolutePath()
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
