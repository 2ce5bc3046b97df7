// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.ICProjectDescriptionPreferences: plain host, only the members the project uses.
package org.eclipse.cdt.core.settings.model;

/**
 * Preferences of a project description.
 */
public interface ICProjectDescriptionPreferences {

    /** Configurations are independent: the build configuration is chosen on its own. */
    int CONFIGS_INDEPENDENT = 1;

    /** Settings and active configuration are linked. */
    int CONFIGS_LINK_SETTINGS_AND_ACTIVE = 2;

    int getConfigurationRelations();

    void setConfigurationRelations(int status);
}
