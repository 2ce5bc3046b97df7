package com.ti.ccstudio.project.core.internal.settings;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * The settings a project keeps for this plug-in, as project-scope preferences of the plug-in
 * (stored in the project's <code>.settings</code> folder, so they travel with the project).
 */
public class CCSProjectSettings {

    /**
     * Preference key: name of the build configuration activated when the project is imported.
     */
    public static final String PREF__DEFAULT_BUILD_CONFIGURATION = "defaultBuildConfiguration"; //$NON-NLS-1$

    /**
     * Preference key: the project creation tool's "create slave projects" argument, comma separated.
     */
    public static final String PREF__CREATE_SLAVE_PROJECTS = "createSlaveProjects"; //$NON-NLS-1$

    /**
     * Preference key: "true" if new configurations ignore the device's default settings.
     */
    public static final String PREF__IGNORE_DEFAULT_DEVICE_SETTINGS = "ignoreDefaultDeviceSettings"; //$NON-NLS-1$

    private CCSProjectSettings() {
    }

    private static IEclipsePreferences getPreferences(IProject project) {
        if (project == null || !project.isAccessible()) {
            return null;
        }
        return new ProjectScope(project).getNode(ProjectCorePlugin.PLUGIN_ID);
    }

    /**
     * Returns the stored "create slave projects" argument of the project creation tool.
     *
     * @param project the project.
     * @return the stored entries, or null if none are stored.
     */
    public static Set<String> getCreateSlaveProjects(IProject project) {
        IEclipsePreferences prefs = getPreferences(project);
        String value = prefs != null ? prefs.get(PREF__CREATE_SLAVE_PROJECTS, null) : null;
        if (value == null) {
            return null;
        }
        Set<String> entries = new LinkedHashSet<String>();
        for (String entry : value.split(",")) { //$NON-NLS-1$
            if (!entry.trim().isEmpty()) {
                entries.add(entry.trim());
            }
        }
        return entries;
    }

    /**
     * Returns whether new configurations of the project ignore the device's default settings.
     *
     * @param project the project.
     * @return the stored flag; false if none is stored.
     */
    public static boolean getIgnoreDefaultDeviceSettings(IProject project) {
        IEclipsePreferences prefs = getPreferences(project);
        return prefs != null && prefs.getBoolean(PREF__IGNORE_DEFAULT_DEVICE_SETTINGS, false);
    }

    /**
     * Returns the project's default build configuration: the one named by the stored setting, or
     * else the default configuration of the project's managed build information.
     *
     * @param project the project.
     * @return the configuration, or null if the project has none.
     */
    public static IConfiguration getDefaultBuildConfiguration(IProject project) {
        IEclipsePreferences prefs = getPreferences(project);
        String name = prefs != null ? prefs.get(PREF__DEFAULT_BUILD_CONFIGURATION, null) : null;
        if (name != null) {
            IConfiguration configuration = CTIProjectCoreUtils.findBuildConfigurationByName(name, project);
            if (configuration != null) {
                return configuration;
            }
        }
        IManagedBuildInfo buildInfo = CTIProjectCoreUtils.getBuildInfo(project);
        return buildInfo != null ? buildInfo.getDefaultConfiguration() : null;
    }
}
