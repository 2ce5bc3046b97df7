package com.ti.common.project.core.internal.build;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/** Contributes include paths and preprocessor symbols to a project's scanner info. */
public interface IScannerInfoContributor {

    /** Appends include paths; @return <code>true</code> if they changed since the last call (reindex). */
    boolean collectIncludePaths(IProject project, List<IPath> out_includePaths);

    /** Adds or overrides symbols (name to value); @return <code>true</code> if they changed since the last call. */
    boolean collectSymbols(IProject project, Map<String, String> out_symbols);
}
