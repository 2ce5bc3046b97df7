/*
 * Checks the product's path variables on a project made by Fixtures, where each resolves to a
 * product folder, and on a plain project, where each is empty. EXTERNAL_BUILD_ARTIFACT is checked
 * on a file resource of the build output. It is empty while the artifact is inside the project and
 * gives the artifact's path once the artifact name points outside.
 */
package com.ti.ccstudio.project.core.internal.variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.project.core.internal.Fixtures;
import com.ti.ccstudio.project.core.internal.HostRunner;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.OutputType;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The product's path variables, resolved through the workspace.
 */
@RunWith(HostRunner.class)
public class PathVariablesTest {

    @Test
    public void resolvesForAProjectOfThePlugin() throws Exception {
        IProject project = Fixtures.createProject("variables", "MSP430F5529", OutputType.EXECUTABLE);
        IPathVariableManager variables = project.getPathVariableManager();
        // The expected folder is made canonical, and each variable must resolve to that same form.
        File product = PathManager.INSTANCE.getProductDir().toFile().getCanonicalFile();
        assertEquals(product, file(variables.getURIValue("CCS_INSTALL_ROOT")));
        assertEquals(new File(product, "ccs_base"), file(variables.getURIValue("CCS_BASE_ROOT")));
        assertEquals(new File(product, "tools/compiler/ti-cgt-msp430_21.6.1.LTS"),
                file(variables.getURIValue("CG_TOOL_ROOT")));
        // TI_PRODUCTS_DIR must resolve to the ti folder under the HOME environment variable.
        assertEquals(new File(System.getenv("HOME"), "ti").getCanonicalFile(),
                file(variables.getURIValue("TI_PRODUCTS_DIR")));
        // no build artifact location outside the project
        IFile built = project.getFile("Debug/variables.out");
        assertEquals("", built.getPathVariableManager().getURIValue("EXTERNAL_BUILD_ARTIFACT").toString());
        File external = new File(Files.createTempDirectory("artifacts").toFile(), "image");
        // The artifact name is set to an absolute path outside the project; the variable then
        // resolves to that path with .out appended.
        ProjectCoreUtils.getActiveBuildConfiguration(project).setArtifactName(external.getPath());
        assertEquals(new File(external.getPath() + ".out").getCanonicalFile(),
                file(built.getPathVariableManager().getURIValue("EXTERNAL_BUILD_ARTIFACT")));
        // The project's own path variable manager still gives an empty value; only the file
        // resource sees the artifact.
        assertEquals("", variables.getURIValue("EXTERNAL_BUILD_ARTIFACT").toString());
    }

    @Test
    public void resolveEmptyForOtherProjects() throws Exception {
        // This project has no natures or build settings, unlike those made by Fixtures.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("other");
        project.create(null);
        project.open(null);
        for (String name : new String[] { "CCS_INSTALL_ROOT", "CCS_BASE_ROOT", "CG_TOOL_ROOT", "TI_PRODUCTS_DIR" }) {
            assertTrue(name, project.getPathVariableManager().getURIValue(name).toString().isEmpty());
        }
    }

    /**
     * new File requires an absolute file URI and throws otherwise, which fails the test.
     */
    private static File file(URI uri) {
        return new File(uri);
    }
}
