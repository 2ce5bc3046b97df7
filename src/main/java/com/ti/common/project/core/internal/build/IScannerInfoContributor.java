package com.ti.common.project.core.internal.build;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/** Contributes include paths and preprocessor symbols to a project's scanner info. */
public interface IScannerInfoContributor {

    /**
     * Adds include paths for a project.
     *
     * @param out_includePaths The include paths collected so far; entries are appended.
     * @return <code>true</code> if the contribution changed since the last call, so the project
     *         needs to be re-indexed.
     */
    boolean collectIncludePaths(IProject project, List<IPath> out_includePaths);

    /**
     * Adds or overrides preprocessor symbols for a project.
     *
     * @param out_symbols The symbols collected so far (name to value).
     * @return <code>true</code> if the contribution changed since the last call, so the project
     *         needs to be re-indexed.
     */
    boolean collectSymbols(IProject project, Map<String, String> out_symbols);
}
