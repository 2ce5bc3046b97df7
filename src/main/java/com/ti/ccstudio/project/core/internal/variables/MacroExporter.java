/*
 * Exports CDT build variables to a text file. A Scope selects the source: a given configuration, a
 * project's active configuration, or workspace variables when neither applies. run resolves the
 * configuration and fetches the variables from CDT's user variable supplier. writeMacros then
 * sorts them by name and writes a scope header followed by one typed line per variable.
 */
package com.ti.ccstudio.project.core.internal.variables;

import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class MacroExporter {
	public static final String TYPE__STRING = "string"; //$NON-NLS-1$
	public static final String TYPE__PATH = "path"; //$NON-NLS-1$
	public static final String TYPE__FILE = "file"; //$NON-NLS-1$
	public static final String TYPE__DIR = "dir"; //$NON-NLS-1$

	/**
	 * Obtained once at class initialisation and shared by every exporter instance.
	 */
	private static IUserVarSupplier buildVarSupplier = CCorePlugin.getUserVarSupplier();

	/**
	 * A null project means workspace scope, and the configuration constructor derives the project
	 * from the configuration's project description.
	 */
	public static class Scope {
		public final IProject project;
		public final ICConfigurationDescription configuration;

		public Scope() {
			this((IProject) null);
		}

		public Scope(IProject project) {
			this(project, null);
		}

		public Scope(ICConfigurationDescription configuration) {
			this(configuration.getProjectDescription().getProject(), configuration);
		}

		private Scope(IProject project, ICConfigurationDescription configuration) {
			this.project = project;
			this.configuration = configuration;
		}

		/**
		 * The most specific label wins: configuration first, then project, then workspace.
		 */
		public String getLabel() {
			if (configuration != null) {
				return NLS.bind(ProjectCoreMessages.macroExporter_scope_configuration, configuration.getName(),
						project.getName());
			} else if (project != null) {
				return NLS.bind(ProjectCoreMessages.macroExporter_scope_project, project.getName());
			} else {
				return ProjectCoreMessages.macroExporter_scope_workspace;
			}
		}
	}

	private final File macroFile;
	private final Scope scope;

	public MacroExporter(File macroFile, Scope scope) {
		this.macroFile = macroFile;
		this.scope = scope;
	}

	public void run(IProgressMonitor monitor) throws CoreException {
		if (monitor == null)
			monitor = new NullProgressMonitor();

		ICConfigurationDescription configuration = null;
		// If a project has no project description, configuration stays null and the workspace
		// variables are exported instead.
		if (scope.configuration != null) {
			configuration = scope.configuration;
		} else if (scope.project != null) {
			ICProjectDescription project = CoreModel.getDefault().getProjectDescription(scope.project, false);
			if (project != null)
				configuration = project.getActiveConfiguration();
		}

		ICdtVariable[] macros = null;
		if (configuration != null) {
			macros = buildVarSupplier.getMacros(configuration);
		} else {
			macros = buildVarSupplier.getWorkspaceVariablesCopy().getMacros();
		}

		writeMacros(macros, macroFile);
	}

	private void writeMacros(ICdtVariable[] macros, File macroFile) {
		// A null array is treated as empty, so only the header gets written.
		if (macros == null)
			macros = new ICdtVariable[] {};
		List<ICdtVariable> macros_sorted = new LinkedList<>(Arrays.asList(macros));
		// String.compareTo makes the order case-sensitive, so a name like ZED sorts before abc.
		Collections.sort(macros_sorted, new Comparator<ICdtVariable>() {
			@Override
			public int compare(ICdtVariable o1, ICdtVariable o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		macros = macros_sorted.toArray(new ICdtVariable[macros_sorted.size()]);

		PrintWriter w = null;
		try {
			w = new PrintWriter(new BufferedWriter(new FileWriter(macroFile)));

			// The two embedded newlines plus println's own line end leave two blank lines after
			// the header.
			w.println("# Generated for variable scope: " + scope.getLabel() + "\n\n"); //$NON-NLS-1$ //$NON-NLS-2$

			for (ICdtVariable macro : macros) {
				// For example, a directory variable FOO with value /opt/x is written as [dir] FOO
				// = /opt/x.
				w.println(MessageFormat.format("[{0}] {1} = {2}", //$NON-NLS-1$
						encodeMacroType(macro.getValueType()), macro.getName(), macro.getStringValue()));
			}
		} catch (Exception x) {
			// Failures opening or writing the file are logged, not thrown, so run returns normally
			// even if nothing was written.
			ProjectCorePlugin.log(x);
		} finally {
			// w remains null when the FileWriter constructor fails, so close runs only on a writer
			// that was opened.
			if (w != null) {
				w.close();
			}
		}
	}

	private String encodeMacroType(int type) {
		switch (type) {
		// Any type not listed, such as the list value types, falls through to the default and is
		// written as string.
		default:
		case ICdtVariable.VALUE_TEXT:
			return TYPE__STRING;
		case ICdtVariable.VALUE_PATH_FILE:
			return TYPE__FILE;
		case ICdtVariable.VALUE_PATH_DIR:
			return TYPE__DIR;
		case ICdtVariable.VALUE_PATH_ANY:
			return TYPE__PATH;
		}
	}
}
