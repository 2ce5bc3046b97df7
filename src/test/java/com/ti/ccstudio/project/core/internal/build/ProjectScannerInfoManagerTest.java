/*
 * Checks the scanner info that ProjectScannerInfoManager keeps for each project. create points the
 * compiler's command file option at an args file in the build folder and adds a MY_SYM define.
 * Each test then calls update and waits with idle until no job runs. The checks cover include
 * paths parsed from the args file, symbols from the compiler plus the FIXED entries, and
 * reindexNeeded turning true once per change. A GNU tool chain, or a missing args file, must leave
 * only the FIXED entries.
 */
package com.ti.ccstudio.project.core.internal.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.project.core.internal.Fixtures;
import com.ti.ccstudio.project.core.internal.HostRunner;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Include paths from the compiler's args files and symbols from the compiler.
 */
@RunWith(HostRunner.class)
public class ProjectScannerInfoManagerTest {

    /**
     * These two entries are expected among the symbols in every case, including when nothing else
     * is found.
     */
    private static final String[] FIXED = { "__va_argref(_type)", "_assert(a, b)" };

    @Test
    public void includePathsFromTheArgsFileAndSymbolsFromTheCompiler() throws Exception {
        // The args text mixes a plain path, a comment line and a quoted path with a space. Only
        // the two paths are expected, with the quotes removed.
        IProject project = create("scanned", "opts.txt", "--include_path=/opt/one\n# note\n--include_path=\"/opt/with space\"\n", null);
        ProjectScannerInfoManager.ProjectScannerInfo info = ProjectScannerInfoManager.INSTANCE.getProjectScannerInfo(project);
        info.update();
        idle();
        assertEquals(Arrays.asList(new Path("/opt/one"), new Path("/opt/with space")), Arrays.asList(info.getIncludePaths()));
        Map<String, String> symbols = info.getSymbols();
        assertEquals("42", symbols.get("MY_SYM"));
        // The device symbol is expected from the compiler, next to the two FIXED entries.
        assertTrue(symbols.containsKey("__MSP430F5529__") && symbols.keySet().containsAll(Arrays.asList(FIXED)));
        // The first call reads and clears the flag set by the first update, and the second call
        // then shows it stays cleared.
        info.reindexNeeded();
        assertFalse(info.reindexNeeded());

        java.io.File args = CTIProjectCoreUtils.getBuildDirectory(ProjectCoreUtils.getActiveBuildConfiguration(project))
                .append("opts.txt").toFile();
        Files.write(args.toPath(), "--include_path=/opt/two\n".getBytes());
        // Pushes the modification time 5000 ms ahead, so the rewritten file's time surely differs
        // from the one the previous update saw.
        args.setLastModified(args.lastModified() + 5000);
        info.update();
        idle();
        assertEquals(Arrays.asList(new Path("/opt/two")), Arrays.asList(info.getIncludePaths()));
        // Changed include paths raise the flag once, and reading it clears it again.
        assertTrue(info.reindexNeeded());
        assertFalse(info.reindexNeeded());
    }

    @Test
    public void otherToolChainsAndFailingCompilersGiveOnlyTheFixedEntries() throws Exception {
        IProject gnu = create("gnuscan", "opts.txt", "--include_path=/opt/gnu\n", Version.parse("GNU_9.3.1"));
        ProjectScannerInfoManager.ProjectScannerInfo info = ProjectScannerInfoManager.INSTANCE.getProjectScannerInfo(gnu);
        info.update();
        idle();
        // With a GNU codegen version, the args file is not read for include paths.
        assertEquals(0, info.getIncludePaths().length);
        // The symbol map holds only the two FIXED entries here.
        assertEquals(2, info.getSymbols().size());

        List<String> log = new ArrayList<String>();
        // A log listener captures messages, so the compiler's failure can be seen in the log.
        Platform.addLogListener((status, plugin) -> log.add(status.getMessage()));
        IProject failing = create("failscan", "missing.txt", null, null);
        info = ProjectScannerInfoManager.INSTANCE.getProjectScannerInfo(failing);
        info.update();
        idle();
        // The failing compiler still leaves the two FIXED entries.
        assertEquals(2, info.getSymbols().size());
        assertTrue(log.toString(), log.toString().contains("error: cannot open options file"));
    }

    @SuppressWarnings("unchecked")
    private static IProject create(String name, String argsFile, String args, Version version) throws Exception {
        IProject project = Fixtures.createProject(name, "MSP430F5529", OutputType.EXECUTABLE);
        IConfiguration configuration = ProjectCoreUtils.getActiveBuildConfiguration(project);
        ITool compiler = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
        ManagedBuildManager.setOption(configuration, compiler, ProjectCoreUtils.getCmdFileOption(compiler), new String[] { argsFile });
        IOption define = CTIProjectCoreUtils.getOptionByTag(compiler, "DEFINE");
        // Copies the existing defines, so MY_SYM=42 is added to them instead of replacing them.
        List<String> defines = new ArrayList<String>((List<String>)define.getValue());
        defines.add("MY_SYM=42");
        ManagedBuildManager.setOption(configuration, compiler, define, defines.toArray(new String[0]));
        if (version != null) {
            new CCSConfigurationSettings(configuration).setCodegenToolVersion(version);
        }
        ManagedBuildManager.saveBuildInfo(project, true);
        // With null args, no file is written, which makes the compiler fail to open the options
        // file.
        if (args != null) {
            Fixtures.write(project, "Debug/" + argsFile, args);
        }
        idle();
        return project;
    }

    private static void idle() throws InterruptedException {
        // Waits a fixed 200 ms first, so jobs started by the preceding call can be scheduled
        // before idleness is polled every 50 ms.
        Thread.sleep(200);
        while (!Job.getJobManager().isIdle()) {
            Thread.sleep(50);
        }
    }
}
