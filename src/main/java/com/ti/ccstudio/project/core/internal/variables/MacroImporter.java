/*
 * Reads a file of name=value lines into ordered macro descriptors, then stores each one as a CDT
 * build variable and, for path-typed entries, also as an Eclipse path variable. run first calls
 * loadMacros, which parses the file once and caches the result in the macros field. It then takes
 * one of two branches: project scope writes to one configuration or to every configuration and
 * saves the project description, while workspace scope edits a copy of the workspace variables and
 * writes it back. Workspace path values are first expanded against the other macros in the file
 * through doExpandMacroValue, which memoizes results in expandedValues.
 */
package com.ti.ccstudio.project.core.internal.variables;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class MacroImporter {
	public static final String MACRO_FILE_NAME= "macros.ini"; //$NON-NLS-1$

	private static final String REF__PROJ_NAME = CTIProjectCoreUtils.createMacroRef("ProjName"); //$NON-NLS-1$
	private static final String REF__PROJECT_LOC = CTIProjectCoreUtils.createMacroRef("PROJECT_LOC"); //$NON-NLS-1$

	/**
	 * Looked up once when the class loads and shared by every instance.
	 */
	private static IUserVarSupplier buildVarSupplier= CCorePlugin.getUserVarSupplier();
	private static IPathVariableManager workspacePathVars= ResourcesPlugin.getWorkspace().getPathVariableManager();

	private final File macroFile;
	private final MacroExporter.Scope scope;
	private boolean overwrite;
	/**
	 * Null until the first loadMacros call, which caches it, so later calls ignore their file
	 * argument. Insertion order follows the file, and a repeated name replaces the value but keeps
	 * its first position.
	 */
	private Map<String,MacroDescriptor> macros;
	/**
	 * Memo of resolved values keyed by macro name, filled by doExpandMacroValue and kept for the
	 * life of this instance.
	 */
	private final Map<String,String> expandedValues = new LinkedHashMap<String,String>();

	private class MacroDescriptor {
		public final String name;
		public final String value;
		public final int type;

		public MacroDescriptor(String name, String value, int type) {
			this.name= name;
			this.value= value;
			this.type= type;
		}

		public boolean isPathType() {
			/* 7: any path, 3: file, 5: directory */
			if (type != ICdtVariable.VALUE_PATH_ANY
				&& type != ICdtVariable.VALUE_PATH_FILE
				&& type != ICdtVariable.VALUE_PATH_DIR)
				return false;
			return true;
		}
	}

	/**
	 * Project scope with overwrite false; overwrite is only consulted on the workspace branch.
	 */
	public MacroImporter(File macroFile, IProject project) {
		this(macroFile, new MacroExporter.Scope(project), false);
	}

	public MacroImporter(File macroFile, MacroExporter.Scope scope, boolean overwrite) {
		this.macroFile= macroFile;
		this.scope= scope;
		this.overwrite= overwrite;
	}

	public void run(IProgressMonitor monitor) throws CoreException {
		if (monitor == null)
			monitor= new NullProgressMonitor();

		Map<String, MacroDescriptor> macros= loadMacros(macroFile);

		if (scope.project != null) {
			/*
			 * Pre-flight steps:
			 *	 - Ensure project description files are writeable.
			 */
			for (String fileName : new String[] {
				".project", //$NON-NLS-1$
				".cproject", //$NON-NLS-1$
			}) {
				IFile file= scope.project.getFile(fileName);
				if (file == null || !file.exists())
					continue;
				// A read-only descriptor file is passed to validateEdit with prompting, and a
				// non-OK status aborts before any variable is written.
				if (file.isReadOnly()) {
					IStatus status= ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { file }, IWorkspace.VALIDATE_PROMPT);
					if (!status.isOK())
						throw new CoreException(status);
				}
			}

			ICProjectDescription project= CoreModel.getDefault().getProjectDescription(scope.project);
			boolean saveProjectDescription= false;
			ICConfigurationDescription configuration= scope.configuration;
			// A read-only configuration cannot be edited, so the writable one with the same id
			// from the freshly fetched description is used and that description is saved
			// afterwards. A null configuration means every configuration in that description,
			// which also needs the save.
			if (configuration != null) {
				if (configuration.isReadOnly()) {
					configuration= project.getConfigurationById(configuration.getId());
					saveProjectDescription= true;
				}
			} else {
				saveProjectDescription= true;
			}
			for (MacroDescriptor macro : macros.values()) {
				createProjectVariable(macro, project, configuration);
			}
			if (saveProjectDescription) {
				CoreModel.getDefault().setProjectDescription(scope.project, project);
			}
		} else {
			// All macros are applied to a copy and written back once, so a CoreException part way
			// through leaves the workspace variables as they were.
			IStorableCdtVariables workspaceBuildVars= buildVarSupplier.getWorkspaceVariablesCopy();
			for (MacroDescriptor macro : macros.values()) {
				createWorkspaceVariable(macro, workspaceBuildVars);
			}
			buildVarSupplier.setWorkspaceVariables(workspaceBuildVars);
		}
	}

	private Map<String, MacroDescriptor> loadMacros(File macroFile) {
		if (macros != null)
			return macros;

		macros= new LinkedHashMap<String, MacroImporter.MacroDescriptor>();
		BufferedReader reader= null;
		try {
			reader= new BufferedReader(new FileReader(macroFile));
			String line= null;
			while ((line= reader.readLine()) != null) {
				line= line.trim();
				// Blank lines are not skipped here but fail the two-token check below.
				if (line.startsWith("#") || line.startsWith("//")) //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				// The limit of 2 lets values contain '=': "A=x=y" gives name "A" and value "x=y".
				String[] tokens= line.split("=", 2); //$NON-NLS-1$
				if (tokens.length != 2)
					continue;
				String macroName= tokens[0].trim();
				String macroValue= tokens[1].trim();
				if (macroName.isEmpty() || macroValue.isEmpty())
					continue;

				// A left side containing whitespace carries a type word first: "[file] TOOL"
				// yields type VALUE_PATH_FILE and name "TOOL". Without one, the type defaults to
				// directory.
				int macroType= ICdtVariable.VALUE_PATH_DIR;
				String[] lhs= macroName.split("\\s+", 2); //$NON-NLS-1$
				if (lhs.length == 2) {
					macroName= lhs[1];
					macroType= decodeMacroType(lhs[0]);
				}
				macroName= preprocessMacroName(macroName);
				macroValue= preprocessMacroValue(macroValue);

				macros.put(macroName, new MacroDescriptor(macroName, macroValue, macroType));
			}
		} catch (Exception ex) {
			ProjectCorePlugin.log(ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException exio) { /* Ignore */}
			}
		}
		return macros;
	}

	private void createProjectVariable(MacroDescriptor macro, ICProjectDescription project, ICConfigurationDescription configuration) throws CoreException {
		String stringValue= macro.value;
		/*
		 * Special handling is required for path-type macros.
		 * Ensure that the resolved path is stored in the path variable.
		 */
		if (macro.isPathType()) {
			/*
			 * 1. Create the non-legacy equivalent of the macro value.
			 */
			IPath pathValue= MacroContainingPath.fromOSString(stringValue).removeTrailingSeparator();
			// A relative value that does not begin with a reference is anchored to the project
			// location reference, so "lib/inc" becomes REF__PROJECT_LOC followed by "/lib/inc".
			if (!pathValue.isAbsolute() && !pathValue.segment(0).startsWith("${")) { //$NON-NLS-1$
				pathValue= MacroContainingPath.fromOSString(REF__PROJECT_LOC).append(pathValue);
			}
			stringValue= pathValue.toString();

			/*
			 * 2. Temporarily clear the workspace definition for this macro (if it exists).
			 */
			URI workspaceValue= workspacePathVars.getURIValue(macro.name);
			if (workspaceValue != null) {
				workspacePathVars.setURIValue(macro.name, null);
			}
			try {
				/*
				 * 3. Convert the "user editable path" of this non-legacy macro value
				 * and store it as a project path variable.
				 */
				IPathVariableManager projectPathVars= scope.project.getPathVariableManager();
				IPath pathVarValue= MacroContainingPath.fromOSString(projectPathVars.convertFromUserEditableFormat(stringValue, false));
				projectPathVars.setURIValue(macro.name, CTIProjectCoreUtils.asURI(pathVarValue));
			} finally {
				/*
				 * 4. Restore the original workspace definition for this macro (if
				 * it existed).
				 */
				if (workspaceValue != null) {
					workspacePathVars.setURIValue(macro.name, workspaceValue);
				}
			}
		}
		// These calls change the description that run fetched; run saves it when
		// saveProjectDescription is set.
		if (configuration == null) {
			for (ICConfigurationDescription cd : project.getConfigurations()) {
				buildVarSupplier.createMacro(macro.name, macro.type, stringValue, cd);
			}
		} else {
			buildVarSupplier.createMacro(macro.name, macro.type, stringValue, configuration);
		}
	}

	private void createWorkspaceVariable(MacroDescriptor macro, IStorableCdtVariables workspaceBuildVars) throws CoreException {
		String stringValue= macro.value;
		/*
		 * Special handling is required for path-type macros.
		 * Ensure that the resolved path is stored in the path variable.
		 */
		if (macro.isPathType()) {
			/*
			 * 1. Create the non-legacy equivalent of the macro value.
			 */
			IPath pathValue= MacroContainingPath.fromOSString(expandMacroValue(macro.name, macro)).removeTrailingSeparator();
			if (!pathValue.isAbsolute()) {
				pathValue= Path.fromOSString(macroFile.getParent()).append(pathValue);
			}
			stringValue= pathValue.toString();
			boolean pathVarExists= workspacePathVars.isDefined(macro.name);
			// Unless overwrite is set, an existing definition is kept. The path variable and the
			// build macro are checked independently, so either one may be created while the other
			// is left alone.
			if (overwrite || !pathVarExists) {
				workspacePathVars.setURIValue(macro.name, CTIProjectCoreUtils.asURI(pathValue));
			}
		}
		boolean macroExists= workspaceBuildVars.getMacro(macro.name) != null;
		if (overwrite || !macroExists) {
			workspaceBuildVars.createMacro(macro.name, macro.type, stringValue);
		}
	}


	/**
	 * Clean up macro names in the event they look like:
	 * "${ProjName}_STUFF"
	 * @param name
	 */
	private String preprocessMacroName(String name) {
		/* Replace moustache project name token with actual project name */
		if (scope.project != null) {
			/* Handle ${ProjName} */
			int start= name.indexOf(REF__PROJ_NAME);
			// Only the first occurrence is replaced. With project "demo", the reference followed
			// by "_ROOT" becomes "demo_ROOT".
			if (start != -1) {
				int end= start + REF__PROJ_NAME.length();
				name= name.substring(0, start) + scope.project.getName() + name.substring(end);
			}
		}
		// escapeName turns each character other than a letter, digit or underscore into '_', so
		// "MY-DIR.1" becomes "MY_DIR_1".
		return escapeName(name);
	}


	/**
	 * Clean up macro values in the event they look like:
	 * "$(PS_DIR)/"
	 * @param value
	 */
	private String preprocessMacroValue(final String value) {
		String result= value;
		// All trailing semicolons go, so "a;b;;" becomes "a;b".
		while (result.endsWith(";")) { //$NON-NLS-1$
			result= result.substring(0, result.length() - 1);
		}
		int start= result.indexOf('(');
		// Only a '(' directly preceded by '$' is rewritten, and the loop stops at the first '('
		// that lacks one. For example, "$(PS_DIR)/lib" becomes "${PS_DIR}/lib".
		while (start > 0 && result.charAt(start - 1) == '$') {
			int end= result.indexOf(')', start + 1);
			if (end <= 0)
				break;
			String macroRef= result.substring(start + 1, end);
			result=
				result.substring(0, start)
				+ '{' + macroRef + '}'
				+ result.substring(end + 1);
			// The rewrite keeps the string length, so end is still a valid index and the search
			// resumes after it.
			start= end;
			start= result.indexOf('(', start + 1);
		}
		return result;
	}

	private String expandMacroValue(String name, MacroDescriptor macro) {
		return doExpandMacroValue(name, macro, new HashSet<String>());
	}

	private String doExpandMacroValue(String name, MacroDescriptor macro, Set<String> recursionTrace) {
		// A hit may also be a value that was stored unresolved because of a cycle.
		String resolvedValue= expandedValues.get(name);
		if (resolvedValue != null)
			return resolvedValue;
		// A name already on the current path is a cycle and is left as a reference. With A=${B}
		// and B=${A}, expanding A visits B, which keeps the reference to A, and B's result is
		// memoized in that form.
		if (recursionTrace.contains(name)) {
			/*
			 * Leave self-referencial macro names "as is" (${ref}).
			 */
			resolvedValue= CTIProjectCoreUtils.createMacroRef(name, false);
		} else {
			recursionTrace.add(name);
			if (macro != null) {
				resolvedValue= macro.value;
				for (String refName : extractMacroReferences(macro.value)) {
					MacroDescriptor refMacro= macros.get(refName);
					String resolvedRefValue= doExpandMacroValue(refName, refMacro, recursionTrace);
					// Both the pattern and the replacement are quoted, so '$', '\' or regex
					// characters in names and values are treated literally.
					resolvedValue= resolvedValue.replaceAll(
						Pattern.quote(CTIProjectCoreUtils.createMacroRef(refName, false)),
						Matcher.quoteReplacement(resolvedRefValue));
				}
			} else {
				/*
				 * The macro reference was not found in the macros file.
				 * Leave it "as is".
				 */
				resolvedValue= CTIProjectCoreUtils.createMacroRef(name, false);
			}
		}
		expandedValues.put(name, resolvedValue);
		return resolvedValue;
	}

	private List<String> extractMacroReferences(String value) {
		List<String> refs= new LinkedList<String>();
		int start= value.indexOf('{');
		// This uses the same scanning rule as preprocessMacroValue but for braces. The same name
		// may appear more than once in the list, which only repeats an identical replacement.
		while (start > 0 && value.charAt(start - 1) == '$') {
			int end= value.indexOf('}', start + 1);
			if (end <= 0)
				break;
			String macroRef= value.substring(start + 1, end);
			refs.add(macroRef);
			start= end;
			start= value.indexOf('{', start + 1);
		}
		return refs;
	}

	private static String escapeName(String name) {
		return name.replaceAll("\\W", "_"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static int decodeMacroType(String type) {
		// Brackets are stripped, so "[file]" and "file" match alike. Matching is case sensitive,
		// and any other word falls back to VALUE_PATH_DIR.
		type= type.replaceAll("[\\[\\]]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if ("string".equals(type)) { //$NON-NLS-1$
			return ICdtVariable.VALUE_TEXT;
		} else if ("path".equals(type)) { //$NON-NLS-1$
			return ICdtVariable.VALUE_PATH_ANY;
		} else if ("file".equals(type)) { //$NON-NLS-1$
			return ICdtVariable.VALUE_PATH_FILE;
		} else if ("dir".equals(type)) { //$NON-NLS-1$
			return ICdtVariable.VALUE_PATH_DIR;
		}
		return ICdtVariable.VALUE_PATH_DIR;
	}
}
