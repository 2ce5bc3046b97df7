/*
 * Checks how ProjectStateMonitor reacts to workspace changes on real projects. An .exclude file
 * excludes its folder from the build, and re-importing a project activates its stored default
 * configuration. Switching the active configuration regenerates that configuration's makefile, and
 * a build reconciles project references and leads to reindexing. Each test changes the workspace
 * and then calls settle, which waits for the monitor's job family and then for all other jobs,
 * before it asserts anything.
 */
package com.ti.ccstudio.project.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.project.core.services.ProjectBuilder.BuildType;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.nio.file.Files;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.stubs.StubHost;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Project state kept in step on the workspace's own events, through ProjectStateMonitor.
 */
@RunWith(HostRunner.class)
public class ProjectStateTest {

    @Test
    public void excludeFilesExcludeTheirFolderFromTheBuild() throws Exception {
        IProject project = Fixtures.createProject("excludes", "MSP430F5529", OutputType.EXECUTABLE);
        Fixtures.write(project, "drivers/uart.c", "int uart;\n");
        IFolder drivers = project.getFolder("drivers");
        // The marker file is empty and is written after uart.c, so the drivers folder already
        // exists when the marker's creation event arrives.
        Fixtures.write(project, "drivers/.exclude", "");
        settle();
        // One marker file excludes the folder in both configurations.
        assertTrue(CTIProjectCoreUtils.isExcludedFromBuild(drivers, CTIProjectCoreUtils.findBuildConfigurationByName("Debug", project)));
        assertTrue(CTIProjectCoreUtils.isExcludedFromBuild(drivers, CTIProjectCoreUtils.findBuildConfigurationByName("Release", project)));

        // Deleting the marker is expected to lift the exclusion again, which is checked on Debug
        // only.
        project.getFile("drivers/.exclude").delete(true, null);
        settle();
        assertFalse(CTIProjectCoreUtils.isExcludedFromBuild(drivers, CTIProjectCoreUtils.findBuildConfigurationByName("Debug", project)));
    }

    @Test
    public void importActivatesTheDefaultConfiguration() throws Exception {
        IProject project = Fixtures.createProject("imported", "MSP430F5529", OutputType.EXECUTABLE);
        // The default is stored as a project-scope preference, which lives in the project's own
        // settings on disk.
        new ProjectScope(project).getNode("com.ti.ccstudio.project.core").put("defaultBuildConfiguration", "Release");
        // Flushing writes the preference to disk, so it survives the delete below, which keeps the
        // project's contents.
        new ProjectScope(project).getNode("com.ti.ccstudio.project.core").flush();
        // Passing false for deleteContent leaves .project and the settings files on disk, which
        // lets the same project be imported again from them.
        project.delete(false, true, null);
        assertFalse(ProjectStateMonitor.INSTANCE.isLoaded(project));

        // Re-creating the project from the .project file on disk is what an import does.
        IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(
                ResourcesPlugin.getWorkspace().getRoot().getLocation().append("imported/.project"));
        project.create(description, null);
        project.open(null);
        assertTrue(ProjectStateMonitor.INSTANCE.ensureIsLoaded(project, 60000L));
        settle();
        // Release is expected to be active, taken from the flushed preference rather than from
        // whichever configuration was active before the delete.
        assertEquals("Release", CoreModel.getDefault().getProjectDescription(project, false).getActiveConfiguration().getName());
    }

    @Test
    public void activeConfigurationChangeRefreshesItsMakefile() throws Exception {
        IProject project = Fixtures.createProject("switching", "MSP430F5529", OutputType.EXECUTABLE);
        Fixtures.write(project, "main.c", "int main(void) { return 0; }\n");
        // Building Release and then Debug gives both build folders a makefile and leaves Debug
        // active.
        Fixtures.build(BuildType.FULL, "Release", project);
        Fixtures.build(BuildType.FULL, "Debug", project);
        // extra.c arrives after both builds, so the Release makefile does not list it yet.
        Fixtures.write(project, "extra.c", "int extra;\n");

        ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project);
        description.setActiveConfiguration(description.getConfigurationByName("Release"));
        // Storing the description with Release active raises the change that the monitor reacts
        // to.
        CoreModel.getDefault().setProjectDescription(project, description);
        settle();
        String makefile = new String(Files.readAllBytes(project.getLocation().append("Release/makefile").toFile().toPath()));
        // extra.c in the makefile proves the Release makefile was regenerated on the switch,
        // without a build.
        assertTrue(makefile.contains("extra.c"));
    }

    @Test
    public void preBuildReconcilesReferencesAndPostBuildReindexes() throws Exception {
        IProject library = Fixtures.createProject("referenced", "MSP430F5529", OutputType.STATIC_LIBRARY);
        Fixtures.write(library, "lib.c", "int lib;\n");
        IProject app = Fixtures.createProject("referencing", "MSP430F5529", OutputType.EXECUTABLE);
        Fixtures.write(app, "main.c", "int main(void) { return 0; }\n");
        // Waits for the creation jobs first, so they cannot overlap with the reference change.
        settle();
        IProjectDescription description = app.getDescription();
        description.setReferencedProjects(new IProject[] { library });
        app.setDescription(description, null);
        // Clears the stub's record, so only reindexing triggered by the build below counts.
        StubHost.clearReindexedProjects();

        // A null configuration name goes to ProjectBuilder unchanged.
        Fixtures.build(BuildType.FULL, null, app);
        settle();
        ICProjectDescription cDescription = CoreModel.getDefault().getProjectDescription(app, false);
        // The pre-build step is expected to have set the configuration relations and, on Release,
        // a reference to the library project.
        assertEquals(2, cDescription.getConfigurationRelations());
        assertTrue(cDescription.getConfigurationByName("Release").getReferenceInfo().containsKey("referenced"));
        // The post-build step is expected to have asked the stub host to reindex the application
        // project.
        assertTrue(StubHost.getReindexedProjects().contains(app));
    }

    private static void settle() throws InterruptedException {
        // Joins the monitor's job family first, then polls every 50 ms until no job of any family
        // is running.
        Job.getJobManager().join(ProjectStateMonitor.JOB_FAMILY, null);
        while (!Job.getJobManager().isIdle()) {
            Thread.sleep(50);
        }
    }
}
