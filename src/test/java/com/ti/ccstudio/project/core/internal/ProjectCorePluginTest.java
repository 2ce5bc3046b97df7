/*
 * Checks that the plug-in bundle is active once the host has booted. It also checks that a plain
 * project, with no C/C++ description, both lists the CCS_INSTALL_ROOT path variable and resolves
 * it to a URI.
 */
package com.ti.ccstudio.project.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

/**
 * The plug-in starts in its host and its path variable resolvers are registered.
 */
@RunWith(HostRunner.class)
public class ProjectCorePluginTest {

    @Test
    public void pluginStartsAndResolvesPathVariables() throws Exception {
        ProjectCorePlugin plugin = ProjectCorePlugin.getDefault();
        assertNotNull(plugin);
        // ACTIVE means the bundle's start has completed, not merely that the bundle is resolved.
        assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("plain");
        // The project has no nature or settings, so the variable can only come from a resolver the
        // plug-in registered.
        project.create(null);
        project.open(null);
        IPathVariableManager variables = project.getPathVariableManager();
        assertTrue(Arrays.asList(variables.getPathVariableNames()).contains("CCS_INSTALL_ROOT"));
        assertNotNull(variables.getURIValue("CCS_INSTALL_ROOT"));
        // HostRunner boots one workspace for the whole run, so the project is force-deleted to
        // keep later tests from seeing it.
        project.delete(true, null);
    }
}
