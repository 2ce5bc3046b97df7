/*
 * Resolves TI_PRODUCTS_DIR to a default directory chosen by operating system and returned as a URI
 * string. On Windows it is TI under the system drive, and on Linux it is ti under HOME. Any other
 * operating system gets an empty string.
 */
package com.ti.ccstudio.project.core.internal.variables;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.IOException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Defines the ${TI_PRODUCTS_DIR} resolver.
 */
public class CCSPathVariableResolver__TI_PRODUCTS_DIR extends BaseCCSPathVariableResolver
{
	@Override
	public String[] getVariableNames(String variable, IResource resource)
	{
		return new String[]
		{
			VAR__TI_PRODUCTS_DIR
		};
	}

	@Override
	protected String doGetValue(String variable, IResource resource)
	{
		if(VAR__TI_PRODUCTS_DIR.equals(variable))
		{
			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			// Check that we are never defined
			if(workspace.getPathVariableManager().isDefined(variable))
			{
				// A user definition in the workspace path variable manager takes over, and this
				// resolver returns null rather than a computed default.
				return null;
			}

			// Only IOException from canonicalisation is caught here, and it leads to the empty
			// string at the end.
			try
			{
				// Defined based on OS
				IPath tiDriveDirPath = null;
				if(Platform.OS_WIN32.equals(Platform.getOS()))
				{
					// {%SystemDrive%}/TI
					String systemDriveDirStr = System.getenv("SystemDrive"); //$NON-NLS-1$
					if(null == systemDriveDirStr)
					{
						return STR_EMPTY;
					}
					// A bare drive such as C: becomes C:\ so that it parses as an absolute path;
					// the drive-relative form would fail the isAbsolute check below.
					if(!systemDriveDirStr.endsWith(System.getProperty("file.separator"))) //$NON-NLS-1$
					{
						systemDriveDirStr = systemDriveDirStr.concat(System.getProperty("file.separator")); //$NON-NLS-1$
					}
					IPath systemDriveDirPath = Path.fromOSString(systemDriveDirStr);
					// Empty or relative values are rejected so the result is never resolved
					// against the working directory.
					if(systemDriveDirPath.isEmpty()
							|| !systemDriveDirPath.isAbsolute())
					{
						return STR_EMPTY;
					}
					// getCanonicalPath resolves dot segments and links but does not require the TI
					// directory to exist.
					tiDriveDirPath = Path.fromOSString(
						systemDriveDirPath.append("TI").toFile().getCanonicalPath()); //$NON-NLS-1$
				}
				else if(Platform.OS_LINUX.equals(Platform.getOS()))
				{
					// {%HOME%}/ti
					String homeDirStr = System.getenv("HOME"); //$NON-NLS-1$
					if(null == homeDirStr)
					{
						return STR_EMPTY;
					}
					// For example, HOME=/home/user becomes /home/user/, and appending ti gives
					// /home/user/ti before canonicalisation.
					if(!homeDirStr.endsWith(System.getProperty("file.separator"))) //$NON-NLS-1$
					{
						homeDirStr = homeDirStr.concat(System.getProperty("file.separator")); //$NON-NLS-1$
					}
					IPath homeDirPath = Path.fromOSString(homeDirStr);
					if(homeDirPath.isEmpty()
							|| !homeDirPath.isAbsolute())
					{
						return STR_EMPTY;
					}
					tiDriveDirPath = Path.fromOSString(
						homeDirPath.append("ti").toFile().getCanonicalPath()); //$NON-NLS-1$
				}
				else
				{
					return STR_EMPTY;
				}

				// Return URI representation
				return CTIProjectCoreUtils.asURI(tiDriveDirPath).toString();
			}
			catch (IOException e)
			{
				// Ignore
			}
		}

		return STR_EMPTY;
	}
}
