/*
 * Runs full builds of MSP430 projects and checks what the CCS build generation produces. Long
 * compiler lines move into options files, and C++-only options and additional flags land only on
 * C++ rules. The hex output takes its name from its option, a clean of an unbuilt folder skips
 * make, and the build environment gains no licence variable. Checks read the generated makefile,
 * the options files in the build folder and the stub host's console output. That output is also
 * given as the assertion message, so a failed check prints the build log.
 */
package com.ti.ccstudio.project.core.internal.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.project.core.internal.Fixtures;
import com.ti.ccstudio.project.core.internal.HostRunner;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.services.ProjectBuilder.BuildType;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.stubs.StubHost;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Compiler command lines, hex output names and the build runner's own rules, in real builds.
 */
@RunWith(HostRunner.class)
public class CommandLinesTest {

    @Test
    public void longCompilerLinesGoThroughAnOptionsFile() throws Exception {
        IProject project = Fixtures.createProject("longline", "MSP430F5529", OutputType.EXECUTABLE);
        Fixtures.write(project, "main.c", "int main(void) { return 0; }\n");
        ITool compiler = compiler(project);
        List<String> includes = new ArrayList<String>();
        for (int i = 0; i < 1000; i++) {
            // Each path is 17 characters of prefix plus a number zero-padded to 100 digits, so 117
            // characters; 1000 of them come to about 117 000 characters, far longer than a command
            // line can be.
            includes.add(String.format("/nowhere/include/%0100d", i));
        }
        CTIProjectCoreUtils.setBuildOption(compiler, ProjectCoreUtils.getIncludePathOption(compiler), includes.toArray(new String[0]));
        // Saving the build info is what lets the build below see the new include paths.
        ManagedBuildManager.saveBuildInfo(project, true);

        // None of the include folders exists, yet the build must report no error.
        assertEquals(Collections.emptyList(), Fixtures.build(BuildType.FULL, null, project));
        IPath debug = project.getLocation().append("Debug");
        assertTrue(StubHost.getConsoleOutput(project), debug.append("longline.out").toFile().isFile());
        // The options file is named after the source, as main_ followed by OPTFILE_COMPILER, and
        // sits in the build folder. Finding the last path in it shows the whole list was moved
        // into the file.
        String optionsFile = new String(Files.readAllBytes(debug.append("main_" + CCSMakefileGenerator.OPTFILE_COMPILER).toFile().toPath()));
        assertTrue(optionsFile.contains(includes.get(999)));
        // The -@" switch in the console shows that the compiler was given the options file instead
        // of the long list.
        assertTrue(StubHost.getConsoleOutput(project).contains("-@\""));
        // The generator is called directly with "$<" followed by "$(C_SRCS)" as inputs.
        String line = new CompilerCommandLineGenerator().generateCommandLineInfo(compiler, "cl430", new String[] { "-D" + includes },
                "", "", "", new String[] { "$<", "$(C_SRCS)" }, "${COMMAND} ${FLAGS} ${INPUTS}").getCommandLine();
        assertFalse("no sources file after $<", line.contains(CCSMakefileGenerator.OPTFILE_SRCS.toString()));
    }

    @Test
    public void cppOptionsAndAdditionalFlagsOnlyWhereTheyBelong() throws Exception {
        IProject project = Fixtures.createProject("mixed", "MSP430F5529", OutputType.EXECUTABLE);
        // FROM_OPT is defined only in mixed.opt, so both files compile only if the command file
        // reaches both the C and the C++ rule.
        Fixtures.write(project, "main.c", "int f(void);\nint main(void) { return f() - FROM_OPT; }\n");
        Fixtures.write(project, "src/f.cpp", "extern \"C\" int f(void) { return FROM_OPT; }\n");
        Fixtures.write(project, "mixed.opt", "--define=FROM_OPT=1\n");
        ITool compiler = compiler(project);
        // The three options set here by tag are the C++-only ones checked below.
        for (String tag : new String[] { "EXCEPTIONS", "EXTERN_C_CAN_THROW" }) {
            CTIProjectCoreUtils.setBuildOption(compiler, CTIProjectCoreUtils.getOptionByTag(compiler, tag), Boolean.TRUE);
        }
        CTIProjectCoreUtils.setBuildOption(compiler, CTIProjectCoreUtils.getOptionByTag(compiler, "FRTTI"), "on");
        CTIProjectCoreUtils.setBuildOption(compiler, ProjectCoreUtils.getCmdFileOption(compiler),
                project.getLocation().append("mixed.opt").toString());
        CCSConfigurationSettings settings = new CCSConfigurationSettings(ProjectCoreUtils.getActiveBuildConfiguration(project));
        // The additional flags go through CCSConfigurationSettings rather than through a tool
        // option.
        settings.set(CCSConfigurationSettings.STG__ADDITIONAL_FLAGS(compiler), "--define=EXTRA=1");
        ManagedBuildManager.saveBuildInfo(project, true);

        assertEquals(Collections.emptyList(), Fixtures.build(BuildType.FULL, null, project));
        String makefile = new String(Files.readAllBytes(project.getLocation().append("Debug/makefile").toFile().toPath()));
        // Each rule runs from its target up to the next "Finished building", so the C rule and the
        // C++ rule are checked apart.
        String c = rule(makefile, "main.obj:");
        String cpp = rule(makefile, "src/f.obj:");
        assertTrue(cpp, cpp.contains("--define=EXTRA=1"));
        for (String option : new String[] { "--exceptions", "--extern_c_can_throw", "--rtti" }) {
            // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
            // number of matches. For example, "a--rttib" splits into 2 pieces, which is 1 match.
            // Each option must appear exactly once in the C++ rule and never in the C rule.
            assertEquals(c, 1, cpp.split(option, -1).length - 1);
            assertFalse(c, c.contains(option));
        }
        // The command file must appear once in each rule and must not be duplicated.
        assertEquals(c, 1, c.split("mixed.opt", -1).length - 1);
        assertEquals(cpp, 1, cpp.split("mixed.opt", -1).length - 1);
        // f.cpp lives under src, so its object directory is src and the object lands in Debug/src.
        assertTrue(cpp, cpp.contains("--obj_directory=\"src\""));
        assertTrue(project.getLocation().append("Debug/src/f.obj").toFile().isFile());
    }

    @Test
    public void hexOutputNameFollowsTheHexOutputFileOption() throws Exception {
        IProject project = Fixtures.createProject("hexname", "MSP430FR5969", OutputType.EXECUTABLE);
        Fixtures.write(project, "main.c", "int main(void) { return 0; }\n");
        ITool hex = CTIProjectCoreUtils.getHexTool(ProjectCoreUtils.getActiveBuildConfiguration(project).getToolChain());
        // ${BuildArtifactFileBaseName} is expected to expand to the project name, which gives
        // Debug/hexname_image.hex.
        CTIProjectCoreUtils.setBuildOption(hex, ProjectCoreUtils.getOutputFileOption(hex), "${BuildArtifactFileBaseName}_image.hex");
        ManagedBuildManager.saveBuildInfo(project, true);

        assertEquals(Collections.emptyList(), Fixtures.build(BuildType.FULL, null, project));
        assertTrue(StubHost.getConsoleOutput(project), project.getLocation().append("Debug/hexname_image.hex").toFile().isFile());
    }

    @Test
    public void cleanOfAnEmptyBuildDirectorySucceedsWithoutMake() throws Exception {
        IProject project = Fixtures.createProject("neverbuilt", "MSP430F5529", OutputType.EXECUTABLE);
        // The folder is made on disk only, so it holds no makefile and the workspace has not been
        // refreshed.
        project.getFolder("Debug").getLocation().toFile().mkdirs();
        assertEquals(Collections.emptyList(), Fixtures.build(BuildType.CLEAN, null, project));
        // The console must not mention make at all, and no makefile may be generated by the clean.
        assertFalse(StubHost.getConsoleOutput(project), StubHost.getConsoleOutput(project).contains("make"));
        assertFalse(project.getFolder("Debug").getLocation().append("makefile").toFile().exists());
    }

    @Test
    public void refusedLicenceAddsNoVariable() throws Exception {
        IProject project = Fixtures.createProject("licence", "MSP430F5529", OutputType.EXECUTABLE);
        IConfiguration configuration = ProjectCoreUtils.getActiveBuildConfiguration(project);
        // Reads the environment the build runner would pass for the active configuration's
        // builder.
        assertFalse(new CCSBuildRunner().getEnvironment(configuration.getEditableBuilder()).containsKey("mdex_csl"));
    }

    private static String rule(String makefile, String target) {
        // indexOf returns -1 when the target is missing, and substring then throws, so a missing
        // rule fails the test with an exception.
        String rule = makefile.substring(makefile.indexOf(target));
        return rule.substring(0, rule.indexOf("Finished building"));
    }

    private static ITool compiler(IProject project) {
        // Returns the compiler tool of the active configuration's tool chain.
        return CTIProjectCoreUtils.getCompilerTool(ProjectCoreUtils.getActiveBuildConfiguration(project).getToolChain());
    }
}
