package com.ti.common.project.core.internal.build;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * Reads the build policy preferences of the plug-in through the platform preference service
 * (instance, configuration and default scopes).
 */
final class BuildPolicyPreferences {

    /** The preference qualifier: the plug-in id. */
    static final String QUALIFIER = "com.ti.ccstudio.project.core"; //$NON-NLS-1$

    private BuildPolicyPreferences() {
    }

    static boolean getBoolean(String key, boolean defaultValue) {
        IPreferencesService service = Platform.getPreferencesService();
        return service == null ? defaultValue : service.getBoolean(QUALIFIER, key, defaultValue, null);
    }

    static int getInt(String key, int defaultValue) {
        IPreferencesService service = Platform.getPreferencesService();
        return service == null ? defaultValue : service.getInt(QUALIFIER, key, defaultValue, null);
    }

    /** @return The white-space separated flags of the preference, or <code>null</code> if none. */
    static List<String> getFlags(String key) {
        IPreferencesService service = Platform.getPreferencesService();
        String value = service == null ? null : service.getString(QUALIFIER, key, null, null);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return Arrays.asList(value.trim().split("\\s+")); //$NON-NLS-1$
    }
}
