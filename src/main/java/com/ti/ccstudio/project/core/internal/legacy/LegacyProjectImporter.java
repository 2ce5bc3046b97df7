package com.ti.ccstudio.project.core.internal.legacy;

import java.util.Map;

/**
 * Import of projects of a legacy project format.
 */
public class LegacyProjectImporter {

    /** Initializer argument: Boolean.TRUE while a legacy project is imported. */
    public static final String ARG__IMPORTING_LEGACY_PROJECT = "com.ti.ccstudio.initializer.importingLegacyProject"; //$NON-NLS-1$

    private LegacyProjectImporter() {
    }

    /** @return whether the initializer arguments describe the import of a legacy project. */
    public static boolean importingLegacyProject(Map<String, ?> args) {
        return Boolean.TRUE.equals(args.get(ARG__IMPORTING_LEGACY_PROJECT));
    }
}
