package com.ti.ccstudio.project.core.internal.legacy;

import java.util.Map;

/**
 * Import of projects made with a legacy project format.
 */
public class LegacyProjectImporter {

    /**
     * Initializer argument: {@link Boolean} true while a legacy project is being imported.
     */
    public static final String ARG__IMPORTING_LEGACY_PROJECT = "com.ti.ccstudio.initializer.importingLegacyProject"; //$NON-NLS-1$

    private LegacyProjectImporter() {
    }

    /**
     * Returns whether configuration initializer arguments describe the import of a legacy project.
     *
     * @param args the initializer arguments.
     * @return true if the argument {@link #ARG__IMPORTING_LEGACY_PROJECT} is true.
     */
    public static boolean importingLegacyProject(Map<String, ?> args) {
        return args != null && Boolean.TRUE.equals(args.get(ARG__IMPORTING_LEGACY_PROJECT));
    }
}
