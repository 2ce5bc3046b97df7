/*
 * Checks that a project whose saved settings use a legacy tool chain is converted when it is
 * imported. importLegacy writes the test resources .project and .cproject into the workspace,
 * renaming the project, swapping the device id and adding a Debug_FRAM configuration. It then
 * creates and opens the project and waits for all jobs to end. While it runs, a job listener
 * stores in results the result of every finished job named legacyToolchainConverter_jobName. One
 * test checks a complete, successful conversion and two builds; the other checks that an unknown
 * device leaves the legacy tool chain and an error, then converts by hand.
 */
package com.ti.ccstudio.project.core.internal.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.project.core.internal.Fixtures;
import com.ti.ccstudio.project.core.internal.HostRunner;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.services.ProjectBuilder.BuildType;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.stubs.StubHost;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A project on a legacy tool chain is migrated when it comes into the workspace.
 */
@RunWith(HostRunner.class)
public class LegacyToolchainConverterTest {

    /**
     * Prefix of the current build definition ids; every converted tool chain's superclass id must
     * start with it.
     */
    private static final String CURRENT = "com.ti.ccstudio.buildDefinitions.MSP430_21_6.";

    /**
     * The job listener fills this list, and its callbacks can come from job threads while the test
     * thread reads it; a copy-on-write list needs no locking for that. JUnit makes a new instance
     * for each test, so each test starts with an empty list.
     */
    private final List<IStatus> results = new CopyOnWriteArrayList<IStatus>();

    @Test
    public void migratesALegacyProjectOnImport() throws Exception {
        IProject project = importLegacy("legacy", "MSP430F5529");
        // Three conversion jobs must finish, all with OK status.
        assertEquals(3, results.size());
        for (IStatus result : results) {
            assertTrue(result.getMessage(), result.isOK());
        }
        IConfiguration[] configurations = CTIProjectCoreUtils.getManagedProject(project).getConfigurations();
        assertEquals(3, configurations.length);
        for (IConfiguration configuration : configurations) {
            assertTrue(configuration.getName(), configuration.getToolChain().getSuperClass().getId().startsWith(CURRENT));
        }
        IConfiguration debug = CTIProjectCoreUtils.findBuildConfigurationByName("Debug", project);
        assertEquals(CURRENT + "exe.DebugToolchain", debug.getToolChain().getSuperClass().getId());
        assertEquals(Version.parse("21.6.1.LTS"), ProjectCoreUtils.getCodegenVersion(debug));

        ITool compiler = CTIProjectCoreUtils.getCompilerTool(debug.getToolChain());
        String includes = ProjectCoreUtils.getIncludePathOption(compiler).getValue().toString();
        assertTrue(includes, includes.contains("${PROJECT_ROOT}/inc"));
        List<?> defines = (List<?>)CTIProjectCoreUtils.getOptionByTag(compiler, "DEFINE").getValue();
        assertTrue(defines.toString(), defines.contains("MYDEF=1"));
        // The device define must appear exactly once after conversion, not duplicated.
        assertEquals(1, Collections.frequency(defines, "__MSP430F5529__"));
        // Enumerated options are carried over as value ids under the current prefix.
        assertEquals(CURRENT + "compilerID.PRINTF_SUPPORT.minimal",
                CTIProjectCoreUtils.getOptionByTag(compiler, "PRINTF_SUPPORT").getValue());
        assertEquals(CURRENT + "compilerID.OPT_FOR_SPEED._none",
                CTIProjectCoreUtils.getOptionByTag(compiler, "OPT_FOR_SPEED").getValue());
        assertEquals(Boolean.TRUE, CTIProjectCoreUtils.getOptionByTag(compiler, "DISPLAY_ERROR_NUMBER").getValue());
        // The saved .cproject is read raw from disk, so no legacy id may remain anywhere in it.
        String saved = new String(Files.readAllBytes(project.getLocation().append(".cproject").toFile().toPath()));
        assertTrue(!saved.contains("MSP430_20_2"));

        // Each full build must return an empty list. With null no configuration is named, and its
        // output is looked for under Debug.
        assertEquals(Collections.emptyList(), Fixtures.build(BuildType.FULL, null, project));
        // The console output is the failure message, so a failed build shows its log.
        assertTrue(StubHost.getConsoleOutput(project), project.getLocation().append("Debug/legacy.out").toFile().isFile());
        assertEquals(Collections.emptyList(), Fixtures.build(BuildType.FULL, "Debug_FRAM", project));
        assertTrue(StubHost.getConsoleOutput(project), project.getLocation().append("Debug_FRAM/legacy.out").toFile().isFile());
    }

    @Test
    public void unknownDeviceLeavesTheProjectWithTheJobsError() throws Exception {
        // The device id is not known, so the conversion cannot complete.
        IProject project = importLegacy("nodevice", "MSP430X999");
        assertEquals(3, results.size());
        // The first result is the error, and its message names the project.
        assertEquals(IStatus.ERROR, results.get(0).getSeverity());
        assertTrue(results.get(0).getMessage(), results.get(0).getMessage().contains("nodevice"));
        // The Debug configuration still sits on the legacy tool chain.
        assertTrue(CTIProjectCoreUtils.findBuildConfigurationByName("Debug", project).getToolChain().getSuperClass().getId()
                .contains("MSP430_20_2"));

        // Inside a workspace run holding the build rule, each configuration is given a known
        // device and then converted explicitly.
        LegacyToolchainConverter converter = new LegacyToolchainConverter();
        ResourcesPlugin.getWorkspace().run(monitor -> {
            for (IConfiguration configuration : CTIProjectCoreUtils.getManagedProject(project).getConfigurations()) {
                new CCSConfigurationSettings(configuration).setDeviceId("MSP430F5529");
                converter.convert(configuration.getToolChain(), null, null, true);
            }
        }, ResourcesPlugin.getWorkspace().getRuleFactory().buildRule(), 0, null);
        // Polls every 100 ms until the job manager is idle, so the checks below see the result of
        // any job the conversion started. There is no timeout.
        while (!Job.getJobManager().isIdle()) {
            Thread.sleep(100);
        }
        for (IConfiguration configuration : CTIProjectCoreUtils.getManagedProject(project).getConfigurations()) {
            assertTrue(configuration.getName(), configuration.getToolChain().getSuperClass().getId().startsWith(CURRENT));
        }
    }

    /**
     * Importing goes in a fixed order. The listener is added first, so no job result is missed.
     * The files are written before the project is created, so the project loads them. The listener
     * is removed only after all jobs have ended.
     */
    private IProject importLegacy(String name, String deviceId) throws Exception {
        JobChangeAdapter listener = new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // Only conversion jobs count, matched by their exact name.
                if (ProjectCoreMessages.legacyToolchainConverter_jobName.equals(event.getJob().getName())) {
                    results.add(event.getResult());
                }
            }
        };
        Job.getJobManager().addJobChangeListener(listener);
        IPath location = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(name);
        Files.createDirectories(location.toFile().toPath());
        for (String file : new String[] { ".project", ".cproject" }) {
            try (InputStream in = getClass().getResourceAsStream("/legacy/" + file)) {
                // The resources are written for a project named legacy with the first device, and
                // both are replaced in each file.
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("<name>legacy</name>",
                        "<name>" + name + "</name>").replace("MSP430F5529", deviceId);
                // Debug_FRAM: a copy of Debug, on the same legacy tool chain
                int debug = text.indexOf("  <configuration"), release = text.indexOf("  <configuration", debug + 1);
                // debug and release are the offsets of the first two configuration blocks. When no
                // block exists, as in .project, the text is kept as it is. Otherwise a copy of the
                // first block is inserted before the second. In the copy, the Debug.1 id and name
                // become Debug.3 and Debug_FRAM, and each id ending in .1 plus digits gets .9
                // instead, so .123" becomes .923" and the copy's ids differ from the original's.
                text = debug < 0 ? text : text.substring(0, release) + text.substring(debug, release)
                        .replace("Debug.1\" name=\"Debug\"", "Debug.3\" name=\"Debug_FRAM\"").replaceAll("\\.1(\\d*)\"", ".9$1\"")
                        + text.substring(release);
                Files.write(location.append(file).toFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The linker command file is copied from the installation under its fixed name, whatever
        // deviceId is.
        Files.copy(PathManager.INSTANCE.getCCSBaseDir().append("msp430/include/lnk_msp430f5529.cmd").toFile().toPath(),
                location.append("lnk_msp430f5529.cmd").toFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A minimal source gives the builds something to compile and link.
        Files.write(location.append("main.c").toFile().toPath(), "int main(void) { return 0; }\n".getBytes());

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // The project is created from the .project already at its location, so the written
        // .cproject is taken up.
        project.create(ResourcesPlugin.getWorkspace().loadProjectDescription(location.append(".project")), null);
        project.open(null);
        // Waits up to 60 seconds for the project to load, then for the state monitor's job family,
        // then until no job runs at all.
        ProjectStateMonitor.INSTANCE.ensureIsLoaded(project, 60000L);
        Job.getJobManager().join(ProjectStateMonitor.JOB_FAMILY, null);
        while (!Job.getJobManager().isIdle()) {
            Thread.sleep(100);
        }
        Job.getJobManager().removeJobChangeListener(listener);
        return project;
    }
}
