/*
 * Checks how a build configuration is set up for a chosen device, output type and code-generation
 * tool version. Most tests create a project through Fixtures.createProject and then read back the
 * tool chain, tools, options, files and build steps through the utility classes. Two tests instead
 * build a bare managed description with StubHost and call CCSConfigurationInitializer.initialize
 * directly, using arguments made by CCSInitializerCommand.createArguments. The last test changes
 * the device of an existing configuration through the plugin's configuration initializer and
 * checks that the other configuration is left as it was.
 */
package com.ti.ccstudio.project.core.internal.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.Fixtures;
import com.ti.ccstudio.project.core.internal.HostRunner;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.stubs.StubHost;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A new project configuration for a device.
 */
@RunWith(HostRunner.class)
public class CCSConfigurationInitializerTest {

    /**
     * An executable project gets the debug tool chain of the 21_6 build definitions, with compiler
     * and hex tools and no archiver. It also gets the device's linker command file, its system
     * source and device-specific build steps.
     */
    @Test
    public void newExecutableProjectForADevice() throws Exception {
        IProject project = Fixtures.createProject("device", "MSP430F5529", OutputType.EXECUTABLE);
        IConfiguration debug = CTIProjectCoreUtils.findBuildConfigurationByName("Debug", project);
        IToolChain toolChain = debug.getToolChain();
        // The id itself is the failure message, so a mismatch shows which tool chain was chosen.
        assertTrue(toolChain.getSuperClass().getId(),
                toolChain.getSuperClass().getId().equals("com.ti.ccstudio.buildDefinitions.MSP430_21_6.exe.DebugToolchain"));
        assertNotNull(CTIProjectCoreUtils.getCompilerTool(toolChain));
        assertNotNull(CTIProjectCoreUtils.getHexTool(toolChain));
        assertNull(CTIProjectCoreUtils.getArchiverTool(toolChain));

        assertTrue(project.getFile("lnk_msp430f5529.cmd").exists());
        // The linker command file is built in Debug, while the example source is copied into the
        // project but excluded from the build.
        assertFalse(CTIProjectCoreUtils.isExcludedFromBuild(project.getFile("lnk_msp430f5529.cmd"), debug));
        assertTrue(project.getFile("system_msp430f5529.c").exists());
        assertTrue(CTIProjectCoreUtils.isExcludedFromBuild(project.getFile("example_msp430f5529.c"), debug));

        // The option value is a list, and its toString is searched; the macro is expected to
        // appear unresolved in it.
        String includes = ProjectCoreUtils.getIncludePathOption(CTIProjectCoreUtils.getCompilerTool(toolChain)).getValue().toString();
        assertTrue(includes, includes.contains("${CG_TOOL_ROOT}/include"));
        String output = (String)ProjectCoreUtils.getOutputFileOption(CTIProjectCoreUtils.getLinkerTool(toolChain)).getValue();
        assertTrue(output, output.contains("${ProjName}.out"));
        assertEquals("MSP430F5529", ProjectCoreUtils.getDeviceId(debug));
        // The codegen version stored for the configuration is the full tool version, while the
        // tool chain id carries only 21_6.
        assertEquals(Version.parse("21.6.1.LTS"), ProjectCoreUtils.getCodegenVersion(debug));
        assertTrue(debug.getPrebuildStep(), debug.getPrebuildStep().contains("Pre-build step of MSP430F5529"));
        assertTrue(debug.getPostbuildStep(), debug.getPostbuildStep().contains("Post-build step of MSP430F5529"));
    }

    /**
     * Only the output type differs from an executable project: the tool chain id ends in
     * .libraryDebugToolchain and the archiver takes the linker's place.
     */
    @Test
    public void newStaticLibraryProjectGetsTheArchiver() throws Exception {
        IProject project = Fixtures.createProject("devicelib", "MSP430FR5969", OutputType.STATIC_LIBRARY);
        IToolChain toolChain = ProjectCoreUtils.getActiveBuildConfiguration(project).getToolChain();
        assertTrue(toolChain.getSuperClass().getId().endsWith(".libraryDebugToolchain"));
        assertNotNull(CTIProjectCoreUtils.getArchiverTool(toolChain));
        assertNull(CTIProjectCoreUtils.getLinkerTool(toolChain));
    }

    /**
     * Asking for 21.3.0.LTS, a version the discovery manager has no tool for, makes initialize
     * return false. The configuration is still stored, and CG_TOOL_ROOT for the project then
     * resolves to an empty URI.
     */
    @Test
    public void toolVersionNotInstalledGivesNoTool() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("oldtools");
        // This is a bare description with only a project type and a nature, so no initializer has
        // run on it before the call below.
        ICProjectDescription description = StubHost.createManagedProjectDescription(project,
                "com.ti.ccstudio.buildDefinitions.MSP430.ProjectType", "com.ti.ccstudio.core.ccsNature");
        CCSConfigurationInitializer initializer = new CCSConfigurationInitializer(description.getConfigurations()[0]);
        assertFalse(initializer.initialize(CCSInitializerCommand.createArguments(Device.getDevice("MSP430F5529"),
                new OutputTypeReference(OutputType.EXECUTABLE), null, Version.parse("21.3.0.LTS"), null)));
        // The description is set on the project before its managed configuration is looked up and
        // its instruction-set family is read.
        CoreModel.getDefault().setProjectDescription(project, description);
        IConfiguration configuration = ManagedBuildManager.getConfigurationForDescription(description.getConfigurations()[0]);
        assertNull(com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(
                ProjectCoreUtils.getISAFamily(configuration), Version.parse("21.3.0.LTS")));
        assertEquals("", project.getPathVariableManager().getURIValue("CG_TOOL_ROOT").toString());
    }

    /**
     * The setters pass null for the linker command file and for the runtime support library after
     * createArguments, and initialize must still return true.
     */
    @Test
    public void noLinkerCommandFileOrLibraryArguments() throws Exception {
        ICProjectDescription description = StubHost.createManagedProjectDescription(ResourcesPlugin.getWorkspace().getRoot()
                .getProject("nofiles"), "com.ti.ccstudio.buildDefinitions.MSP430.ProjectType", "com.ti.ccstudio.core.ccsNature");
        Map<String, Object> arguments = CCSInitializerCommand.createArguments(Device.getDevice("MSP430F5529"),
                new OutputTypeReference(OutputType.EXECUTABLE), null, Version.parse("21.6.1.LTS"), null);
        CCSInitializerCommand.setLinkerCommandFile(null, arguments);
        CCSInitializerCommand.setRuntimeSupportLibrary(null, arguments);
        assertTrue(new CCSConfigurationInitializer(description.getConfigurations()[0]).initialize(arguments));
    }

    /**
     * The argument map holds only the new device and its default linker command file. With true as
     * the second argument, initializeFromExisting must succeed on the active configuration.
     */
    @Test
    public void changeOfDeviceThroughInitializeFromExisting() throws Exception {
        IProject project = Fixtures.createProject("changing", "MSP430F5529", OutputType.EXECUTABLE);
        IConfiguration debug = ProjectCoreUtils.getActiveBuildConfiguration(project);
        Device device = Device.getDevice("MSP430FR5969");
        Map<String, Object> arguments = new HashMap<String, Object>();
        CCSInitializerCommand.setDevice(device, arguments);
        CCSInitializerCommand.setLinkerCommandFile(device.getDefaultLinkerCommandFile(null), arguments);
        assertTrue(CommonProjectCorePlugin.getDefault().getConfigurationInitializer(debug).initializeFromExisting(debug, true, arguments));
        // Saving the build info persists the changed configuration before the checks.
        ManagedBuildManager.saveBuildInfo(project, true);

        assertEquals("MSP430FR5969", ProjectCoreUtils.getDeviceId(debug));
        assertTrue(project.getFile("system_msp430fr5969.c").exists());
        // The new linker command file joins the Debug build and the old one is excluded there.
        // Release, which was not passed to the call, still builds the old file.
        assertFalse(CTIProjectCoreUtils.isExcludedFromBuild(project.getFile("lnk_msp430fr5969.cmd"), debug));
        assertTrue(CTIProjectCoreUtils.isExcludedFromBuild(project.getFile("lnk_msp430f5529.cmd"), debug));
        assertFalse(CTIProjectCoreUtils.isExcludedFromBuild(project.getFile("lnk_msp430f5529.cmd"),
                CTIProjectCoreUtils.findBuildConfigurationByName("Release", project)));
        // The change adds no configuration: the project still has its two.
        assertEquals(2, CTIProjectCoreUtils.getManagedProject(project).getConfigurations().length);
    }
}
