package com.ti.ccstudio.project.core.internal.settings;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;

/**
 * The settings a project keeps for this plug-in: project-scope preferences (node com.ti.ccstudio.project.core, in
 * the project's .settings folder) with the keys defaultBuildConfiguration (a configuration name),
 * createSlaveProjects (comma separated) and ignoreDefaultDeviceSettings (true/false).
 */
public class CCSProjectSettings {

    private CCSProjectSettings() {
    }

    private static String get(IProject project, String key) {
        return project.isAccessible() ? new ProjectScope(project).getNode(ProjectCorePlugin.PLUGIN_ID).get(key, null) : null;
    }

    /** @return the stored "create slave projects" argument of the project creation tool, or null. */
    public static Set<String> getCreateSlaveProjects(IProject project) {
        String value = get(project, "createSlaveProjects"); //$NON-NLS-1$
        return value == null ? null : new LinkedHashSet<String>(java.util.Arrays.asList(value.split("\\s*,\\s*"))); //$NON-NLS-1$
    }

    /** @return whether new configurations ignore the device's default settings. */
    public static boolean getIgnoreDefaultDeviceSettings(IProject project) {
        return Boolean.parseBoolean(get(project, "ignoreDefaultDeviceSettings")); //$NON-NLS-1$
    }

    /** @return the configuration named by the stored setting, else the build information's default one; may be null. */
    public static IConfiguration getDefaultBuildConfiguration(IProject project) {
        String name = get(project, "defaultBuildConfiguration"); //$NON-NLS-1$
        IConfiguration configuration = name == null ? null : CTIProjectCoreUtils.findBuildConfigurationByName(name, project);
        IManagedBuildInfo buildInfo = configuration == null ? CTIProjectCoreUtils.getBuildInfo(project) : null;
        return configuration != null ? configuration : buildInfo != null ? buildInfo.getDefaultConfiguration() : null;
    }
}
