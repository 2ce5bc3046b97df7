/*
 * Builds test projects the way the new-project wizard does, then writes files into them and builds
 * them. createProject makes a managed MSP430 project description and runs each of its
 * configurations through CCSConfigurationInitializer with the same device, output type and codegen
 * tool version. It then stores the description and waits for ProjectStateMonitor to report the
 * project loaded. write puts text on disk and refreshes the workspace, and build hands the
 * projects to ProjectBuilder and returns the error messages its callback receives. Tests call
 * createProject first, since write and build need an existing, loaded project.
 */
package com.ti.ccstudio.project.core.internal;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.initializer.CCSConfigurationInitializer;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.core.services.ProjectBuilder;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.stubs.StubHost;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Test fixtures: projects made as the IDE's new-project wizard makes them, files, builds.
 */
public final class Fixtures {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private Fixtures() {
    }

    /**
     * Creates a project for a device through the plug-in's configuration initializer (Debug and Release), loaded.
     */
    public static IProject createProject(String name, String deviceId, OutputType outputType) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // The stub host makes the description with the MSP430 project type and the CCS nature, and
        // the loop below initializes every configuration it contains.
        ICProjectDescription description = StubHost.createManagedProjectDescription(project,
                "com.ti.ccstudio.buildDefinitions.MSP430.ProjectType", "com.ti.ccstudio.core.ccsNature");
        for (ICConfigurationDescription configuration : description.getConfigurations()) {
            // Every configuration gets identical arguments, so any difference between Debug and
            // Release comes from the initializer itself.
            new CCSConfigurationInitializer(configuration).initialize(CCSInitializerCommand.createArguments(
                    Device.getDevice(deviceId), new OutputTypeReference(outputType), null,
                    Version.parse("21.6.1.LTS"), null));
        }
        // Storing the description is what applies the initialized configurations to the project;
        // without it they would stay only in the in-memory description.
        CoreModel.getDefault().setProjectDescription(project, description);
        // Waits at most 60 000 ms, and the returned result is ignored. A timeout therefore does
        // not fail here, but the caller's later assertions would see an unloaded project.
        ProjectStateMonitor.INSTANCE.ensureIsLoaded(project, 60000L);
        return project;
    }

    /**
     * Writes a file of the project on disk, creating its folders, and refreshes the project.
     */
    public static IFile write(IProject project, String path, String text) throws Exception {
        File file = project.getLocation().append(path).toFile();
        // The result of mkdirs is ignored, so a folder that already exists is not an error.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The file was written behind the workspace's back, so a refresh of the whole tree is
        // needed before the workspace and its change listeners see it.
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
        return project.getFile(path);
    }

    /**
     * Builds the projects through ProjectBuilder and answers the errors reported to the callback.
     */
    public static List<String> build(ProjectBuilder.BuildType type, String configurationName, IProject... projects)
            throws CoreException {
        // The callback's code argument is dropped, and an empty list means no error was reported.
        List<String> errors = new ArrayList<String>();
        ProjectBuilder.ProjectBuildCommand command = new ProjectBuilder.ProjectBuildCommand(
                new LinkedHashSet<IProject>(Arrays.asList(projects)));
        command.buildType = type;
        // The name is passed through unchanged, and tests also pass null here.
        command.configurationName = configurationName;
        ProjectBuilder.INSTANCE.buildProjects(command, (message, code) -> errors.add(message));
        return errors;
    }
}
