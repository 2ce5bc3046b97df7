/*
 * Builds small C projects in a hosted workspace and checks the files on disk, the error strings
 * Fixtures.build returns, problem markers and StubHost's console transcript. Each test creates
 * projects with Fixtures, writes sources, and builds either per project through Fixtures.build or
 * for the workspace through ProjectBuilder.INSTANCE.buildWorkspace. It then asserts on the outputs
 * under Debug or Release. Rebuilds are detected by modification time, so a test sleeps over a
 * second between builds to get a later time stamp even where times keep whole seconds.
 */
package com.ti.ccstudio.project.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.project.core.internal.Fixtures;
import com.ti.ccstudio.project.core.internal.HostRunner;
import com.ti.ccstudio.project.core.services.ProjectBuilder.BuildType;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.stubs.StubHost;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Builds through ProjectBuilder, the managed builder, the build runner, the makefiles, make and the tools.
 */
@RunWith(HostRunner.class)
public class ProjectBuilderTest {

    /**
     * main returns 0 only when twice(21) gives 42; twice is only declared here, so the link
     * succeeds only when util/twice.c or the mathlib library is linked in.
     */
    private static final String MAIN = "int twice(int);\nint main(void) { return twice(21) == 42 ? 0 : 1; }\n";

    @Test
    public void buildsFullIncrementalAndClean() throws Exception {
        IProject project = Fixtures.createProject("blinky", "MSP430F5529", OutputType.EXECUTABLE);
        Fixtures.write(project, "main.c", MAIN);
        Fixtures.write(project, "util/twice.h", "#define FACTOR 2\n");
        Fixtures.write(project, "util/twice.c", "#include \"twice.h\"\nint twice(int x) { return FACTOR * x; }\n");
        // With no configuration name passed to Fixtures.build, outputs are expected under Debug,
        // with the .hex beside the .out.
        File out = project.getLocation().append("Debug/blinky.out").toFile();
        File hex = project.getLocation().append("Debug/blinky.hex").toFile();

        assertEquals(Collections.emptyList(), Fixtures.build(BuildType.FULL, null, project));
        // The console transcript is the failure message, so a failed build shows the tool output.
        assertTrue(StubHost.getConsoleOutput(project), out.isFile() && hex.isFile());
        // A source in util gets its object in a matching util folder under Debug.
        assertTrue(project.getLocation().append("Debug/util/twice.obj").toFile().isFile());

        // Keeps the time of the full build; the sleep lets a relink show a strictly later time
        // stamp.
        long built = out.lastModified();
        Thread.sleep(1100);
        // Only the operand order changes, so the incremental build must recompile twice.c and
        // relink.
        Fixtures.write(project, "util/twice.c", "#include \"twice.h\"\nint twice(int x) { return x * FACTOR; }\n");
        Fixtures.build(BuildType.INCREMENTAL, null, project);
        assertTrue(out.lastModified() > built);

        built = out.lastModified();
        Thread.sleep(1100);
        // Only the header changes; the program relinks only if dependency tracking knows twice.c
        // includes twice.h.
        Fixtures.write(project, "util/twice.h", "#define FACTOR (1 + 1)\n");
        Fixtures.build(BuildType.INCREMENTAL, null, project);
        assertTrue("a changed header recompiles its includers", out.lastModified() > built);

        // twice.d is the dependency file generated for twice.c; clean must delete it along with
        // the .out and .hex.
        File dependencies = project.getLocation().append("Debug/util/twice.d").toFile();
        assertTrue(dependencies.isFile());
        Fixtures.build(BuildType.CLEAN, null, project);
        assertFalse(out.exists() || hex.exists() || dependencies.exists());

        // The Release compiler is switched to program compilation mode and the build info saved,
        // so the next build reads the changed option.
        IConfiguration release = CTIProjectCoreUtils.findBuildConfigurationByName("Release", project);
        ITool compiler = CTIProjectCoreUtils.getCompilerTool(release.getToolChain());
        CTIProjectCoreUtils.setBuildOption(compiler, ProjectCoreUtils.getProgramCompilationModeOption(compiler), true);
        ManagedBuildManager.saveBuildInfo(project, true);
        assertEquals(Collections.emptyList(), Fixtures.build(BuildType.FULL, "Release", project));
        assertTrue("program compilation mode links sources in folders", project.getLocation().append("Release/blinky.out").toFile().isFile());
    }

    @Test
    public void reportsBadProjectsAndBuildsTheOthers() throws Exception {
        IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("notManaged");
        plain.create(null);
        plain.open(null);
        IProject good = Fixtures.createProject("good", "MSP430F5529", OutputType.EXECUTABLE);
        Fixtures.write(good, "main.c", "int main(void) { return 0; }\n");

        // Both projects go in one call: the project without managed build yields exactly one error
        // naming it, and the good one still builds.
        List<String> errors = Fixtures.build(BuildType.FULL, null, plain, good);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("notManaged"));
        assertTrue(good.getLocation().append("Debug/good.out").toFile().isFile());

        // A configuration name the project lacks gives one error naming both the configuration and
        // the project.
        errors = Fixtures.build(BuildType.FULL, "Nightly", good);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("Nightly") && errors.get(0).contains("good"));
    }

    @Test
    public void compileErrorFailsTheBuildWithAProblemMarker() throws Exception {
        IProject project = Fixtures.createProject("broken", "MSP430FR5969", OutputType.EXECUTABLE);
        Fixtures.write(project, "main.c", "int main(void) { return undefined_name; }\n");
        // Waits past any auto-build delay and joins the auto-build jobs; a null transcript then
        // shows that writing the file started no build.
        Thread.sleep(1500);
        Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
        assertNull("no build unless one is asked for", StubHost.getConsoleOutput(project));
        // The returned errors are not checked; failure shows as a missing .out and at least one C
        // model problem marker anywhere in the project.
        Fixtures.build(BuildType.FULL, null, project);
        assertFalse(project.getLocation().append("Debug/broken.out").toFile().exists());
        IMarker[] markers = project.findMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
        assertTrue(StubHost.getConsoleOutput(project), markers.length > 0);
    }

    @Test
    public void buildsTheWorkspaceInReferenceOrder() throws Exception {
        // The library defines twice, which MAIN in app only declares.
        IProject library = Fixtures.createProject("mathlib", "MSP430F5529", OutputType.STATIC_LIBRARY);
        Fixtures.write(library, "twice.c", "int twice(int x) { return 2 * x; }\n");
        IProject app = Fixtures.createProject("app", "MSP430F5529", OutputType.EXECUTABLE);
        Fixtures.write(app, "main.c", MAIN);
        File lib = library.getLocation().append("Debug/mathlib.lib").toFile();
        ITool linker = CTIProjectCoreUtils.getLinkerTool(ProjectCoreUtils.getActiveBuildConfiguration(app).getToolChain());
        // The app's linker gets the library's absolute path, and the build info is saved so the
        // build sees it.
        CTIProjectCoreUtils.setBuildOption(linker, ProjectCoreUtils.getLibraryOption(linker), lib.getAbsolutePath());
        ManagedBuildManager.saveBuildInfo(app, true);
        // The project reference lets the workspace build order mathlib before app, so the library
        // exists when app links.
        IProjectDescription description = app.getDescription();
        description.setReferencedProjects(new IProject[] { library });
        app.setDescription(description, null);

        ProjectBuilder.WorkspaceBuildCommand command = new ProjectBuilder.WorkspaceBuildCommand();
        command.buildType = BuildType.FULL;
        ProjectBuilder.INSTANCE.buildWorkspace(command, null);
        File out = app.getLocation().append("Debug/app.out").toFile();
        assertTrue(StubHost.getConsoleOutput(app), lib.isFile() && out.isFile());

        long built = out.lastModified();
        Thread.sleep(1100);
        // Only the library source changes; the incremental workspace build must rebuild
        // mathlib.lib and then relink app.
        Fixtures.write(library, "twice.c", "int twice(int x) { return x + x; }\n");
        command.buildType = BuildType.INCREMENTAL;
        ProjectBuilder.INSTANCE.buildWorkspace(command, null);
        assertTrue("a changed library relinks its referencing program", out.lastModified() > built);
    }
}
