package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.debug.server.LicenseEngineFactory;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.build.temp.ExternalBuildRunner;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;
import com.ti.common.project.core.internal.build.IBuildDelegate;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.license.ILicenseAction;
import com.ti.license.ILicenseManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class CCSBuildRunner extends ExternalBuildRunner {

	/**
	 * Points to the project whose last build was cancelled, otherwise
	 * <code>null</code>.
	 */
	public static IProject wasLastBuildCancelled = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ti.ccstudio.project.core.internal.build.temp.ExternalBuildRunner#invokeExternalBuild
	 * (int, org.eclipse.core.resources.IProject,
	 * org.eclipse.cdt.managedbuilder.core.IConfiguration,
	 * org.eclipse.cdt.managedbuilder.core.IBuilder,
	 * org.eclipse.cdt.core.resources.IConsole,
	 * org.eclipse.cdt.core.IMarkerGenerator, IncrementalProjectBuilder, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected boolean invokeExternalBuild(int kind, IProject project,
			final IConfiguration configuration, IBuilder builder,
			IConsole console, IMarkerGenerator markerGenerator,
			IncrementalProjectBuilder projectBuilder, IProgressMonitor monitor)
			throws CoreException {

		// Clear the problem markers when tool commands are not echoed or the
		// builder runs silently.
		if (!BuildVerbosityPolicy.INSTANCE.echoToolCommand() || builder.getArguments().contains("-s")) { //$NON-NLS-1$
			// This clears the whole project. Unlike areMarkersCleanedBeforeBuild, it also clears
			// when the builder arguments contain "-s".
			project.deleteMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		}

		// If we're not using the tools TI provides, we shouldn't be parsing problems
		// Let the default CDT parsers handle this.
		if (!ProjectCoreUtils.isUsingTIToolChain(configuration)) {
			project.deleteMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		}

		// If we're building a project that has build errors in it's xdchelp.mk, we need to
		// delete the errors from the markers because CDT will add XDCtools problems
		// to the problems views and comingle with our build and compiler errors. If there are
		// errors in the XDC build infrastructure, the user will treat them like as
		// a bug in the code they build with TI tools.

		IFile xdchelpFile = project.getFile(".xdchelp"); //$NON-NLS-1$

		if (xdchelpFile.exists()) {
			// Depth 0 clears markers on the file itself only.
			xdchelpFile.deleteMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_ZERO);
		}

		// Clear out the CDT environment variable cache so CDT will
		// be forced to calculate new values from the host environment.
		// This way, updated LD_LIB... etc. values will be enforced.
		try {

			// These steps use JDK-internal members. If any is missing or inaccessible, the
			// exception is caught and logged, and the build continues with the cached environment.
			if (Platform.OS_WIN32.equals(Platform.getOS())) {
				Class<?> c_ProcessEnvironment = Class.forName("java.lang.ProcessEnvironment"); //$NON-NLS-1$
				Method m_environmentBlock = c_ProcessEnvironment.getDeclaredMethod("environmentBlock"); //$NON-NLS-1$
				m_environmentBlock.setAccessible(true);
				Map<String, String> newenv = new HashMap<String, String>();
				String envblock = (String) m_environmentBlock.invoke(null);
				// The block is a run of NUL-terminated "name=value" entries; "A=1\0B=2\0" gives
				// {A=1, B=2}. The '=' search starts one character in, so a leading '=' stays part
				// of the name. Entries with no '=' before their NUL are skipped.
				for (int beg = 0, end, eql; (end = envblock.indexOf(0, beg)) != -1
						&& (eql = envblock.indexOf('=', beg + 1)) != -1; beg = end + 1){
					if(eql < end)
						newenv.put(envblock.substring(beg, eql), envblock.substring(eql + 1, end));					
				}
				Field f_theEnvironment = c_ProcessEnvironment.getDeclaredField(
						"theEnvironment"); //$NON-NLS-1$
				f_theEnvironment.setAccessible(true);
				Map<String, String> env = (Map<String, String>) f_theEnvironment.get(null);
				// Both maps are cleared and refilled in place rather than replaced, so the same
				// map objects stay referenced.
				env.clear();
				env.putAll(newenv);
				Field f_theCaseInsensitiveEnvironment = c_ProcessEnvironment.getDeclaredField(
						"theCaseInsensitiveEnvironment"); //$NON-NLS-1$
				f_theCaseInsensitiveEnvironment.setAccessible(true);
				Map<String, String> cienv = (Map<String, String>) f_theCaseInsensitiveEnvironment.get(null);
				cienv.clear();
				cienv.putAll(newenv);
			} else if (Platform.OS_LINUX.equals(Platform.getOS()) ) {
				Class<?> c_ProcessEnvironment = Class.forName("java.lang.ProcessEnvironment"); //$NON-NLS-1$
				Method m_environ = c_ProcessEnvironment.getDeclaredMethod("environ"); //$NON-NLS-1$
				m_environ.setAccessible(true);				
				Class<?> c_Variable = Class.forName("java.lang.ProcessEnvironment$Variable"); //$NON-NLS-1$
				Method m_Variable_valueOf = c_Variable.getDeclaredMethod("valueOf",byte[].class); //$NON-NLS-1$
				m_Variable_valueOf.setAccessible(true);				
				Class<?> c_Value = Class.forName("java.lang.ProcessEnvironment$Value"); //$NON-NLS-1$
				Method m_Value_valueOf = c_Value.getDeclaredMethod("valueOf",byte[].class); //$NON-NLS-1$
				m_Value_valueOf.setAccessible(true);				
				Map<? extends Object, ? extends Object> newenv = new HashMap<Object, Object>();   
				byte[][] environ = (byte[][]) m_environ.invoke(null);
				// environ alternates name and value, and the loop walks the pairs from the end.
				// With length 4 it reads (2,3) and then (0,1). Because earlier pairs are put last,
				// the earliest entry wins when a name is duplicated.
				for(int i=environ.length-1;i>0;i-=2){
					((Map<Object, Object>)newenv).put(
					m_Variable_valueOf.invoke(null, environ[i-1]),
					m_Value_valueOf.invoke(null, environ[i])
					);
				}
				Field f_theEnvironment = c_ProcessEnvironment.getDeclaredField(
						"theEnvironment"); //$NON-NLS-1$
				f_theEnvironment.setAccessible(true);
				Map<Object, Object> env = (Map<Object, Object>) f_theEnvironment.get(null);
				env.clear();
				env.putAll(newenv);				
			}			

			// This runs on every OS. Nulling CDT's static cache makes it reread the host
			// environment on next use.
			Field f_envVars = EnvironmentReader.class.getDeclaredField("envVars"); //$NON-NLS-1$
			f_envVars.setAccessible(true);
			f_envVars.set(null, null);
		} catch (Exception x) {
			ProjectCorePlugin.log(x);
		}

		// Pre-build hooks also run for a clean that is suppressed below.
		for (IBuildDelegate delegate: CommonProjectCorePlugin.getDefault().getBuildDelegates()) {
			delegate.preBuildHook(project, configuration);
		}
		
		boolean result = false;
		boolean suppress = false;
		
		// A clean whose build directory is missing or empty is reported as successful without
		// running the external build.
		if (kind == IncrementalProjectBuilder.CLEAN_BUILD){
			File buildDirectory = CTIProjectCoreUtils.getBuildDirectory(configuration).toFile();
			if (!buildDirectory.isDirectory() || buildDirectory.list().length == 0) {
				suppress = true;
				result =  true;
			}
		}
		
		if (!suppress) {
			result = super.invokeExternalBuild(kind, project,
				configuration, builder, console, markerGenerator, projectBuilder, monitor);	
		}
		
		// If the external build throws, these hooks and the cancellation update below are skipped.
		for (IBuildDelegate delegate: CommonProjectCorePlugin.getDefault().getBuildDelegates()) {
			delegate.postBuildHook(project, configuration);
		}
		
		// This is reset to null after every build that is not cancelled.
		wasLastBuildCancelled = monitor.isCanceled() ? project : null;
		
		return result;

	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.core.internal.build.temp.ExternalBuildRunner#getEnvironment(org.eclipse.cdt.managedbuilder.core.IBuilder)
	 * 
	 * If license manager is limited, set backdoor environment variable to disable limited features.
	 */
	@Override
	protected Map<String, String> getEnvironment(IBuilder builder)
			throws CoreException {
		Map<String, String> envMap = super.getEnvironment(builder);
		try {
			// Any failure here, including a null ISA family, is logged, and the environment is
			// returned without the extra variable.
			ILicenseManager licenseManager = LicenseEngineFactory.createInstance();
			ILicenseAction license = licenseManager.acquireLicense("1.0"); //$NON-NLS-1$
			// Only applies to MSP430 and MSP432 with the TI toolchain
			if (license != null) {
				if (license.isLinkerLimited()) {
					boolean isApplicable = false;
					IConfiguration configuration = builder.getParent().getParent();
					ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);
					ICommonTypes.ToolChain toolChain = CTIProjectCoreUtils.getToolChain(configuration);
		
					// The variable is added only with the TI toolchain and only for the MSP430 or
					// MSP432 family.
					if (isaFamily.toCommonType() == ICommonTypes.DeviceFamily.MSP430 && toolChain == ICommonTypes.ToolChain.TI) isApplicable = true;
					if (isaFamily.toCommonType() == ICommonTypes.DeviceFamily.MSP432 && toolChain == ICommonTypes.ToolChain.TI) isApplicable = true;
					
					if (isApplicable)
						envMap.put("mdex_csl", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		} catch (Exception x) {
			ProjectCorePlugin.log(x);
		}
		return envMap;
	}

	/**
	 * Markers are left alone if tool commands are echoed and the TI toolchain
	 * is used. Otherwise the markers are cleaned before the build.
	 * 
	 * @param configuration
	 * @return whether markers are cleaned before the build
	 */
	public static boolean areMarkersCleanedBeforeBuild(IConfiguration configuration){
		// This mirrors the clearing in invokeExternalBuild but does not consider the "-s" builder
		// argument.
		if (BuildVerbosityPolicy.INSTANCE.echoToolCommand()) {
			if (ProjectCoreUtils.isUsingTIToolChain(configuration)){
				return false;
			}
		}
		return true;
	}
}
