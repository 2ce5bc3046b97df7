/*
 * Drives a complete project round trip from the command line. It looks up the device named by the
 * first argument and recreates a managed project named "example" for it. It then initializes every
 * configuration for that device, copies the remaining arguments in as source files and runs a full
 * build. Last, it lists the files left in the active configuration's build folder. The steps must
 * run in this order: the build needs the stored description, and the listing needs the build's
 * output.
 */
package example;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.initializer.CCSConfigurationInitializer;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.core.services.ProjectBuilder;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.services.IServiceCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.stubs.StubHost;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The host's part of the start, as the IDE's new-project wizard and build command do it: creates a project for the
 * device given, adds the source files given, builds it with the plug-in's ProjectBuilder and prints the build output
 * and the artifacts made.
 * <p>
 * Arguments: {@code <device id> <source file>...}
 */
public class NewProjectExample {

    public static void main(String[] args) throws Exception {
        // At least one argument is required; with none, reading args[0] throws before anything is
        // created.
        Device device = Device.getDevice(args[0]);
        if (device == null) {
            System.out.println("Unknown device: " + args[0]);
            return;
        }
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("example");
        if (project.exists()) {
            // Deletes the old project together with its contents on disk, so each run starts from
            // an empty project.
            project.delete(true, true, null);
        }
        ICProjectDescription description = StubHost.createManagedProjectDescription(project,
                "com.ti.ccstudio.buildDefinitions.MSP430.ProjectType", "com.ti.ccstudio.core.ccsNature");
        // Every configuration gets the same arguments: the device, an executable output and
        // compiler version 21.6.1.LTS.
        for (ICConfigurationDescription configuration : description.getConfigurations()) {
            Map<String, Object> arguments = CCSInitializerCommand.createArguments(device,
                    new OutputTypeReference(OutputType.EXECUTABLE), null, Version.parse("21.6.1.LTS"), null);
            new CCSConfigurationInitializer(configuration).initialize(arguments);
        }
        // Nothing set on the configurations takes effect until the description is stored on the
        // project here.
        CoreModel.getDefault().setProjectDescription(project, description);

        for (int i = 1; i < args.length; i++) {
            File source = new File(args[i]);
            try (InputStream in = new FileInputStream(source)) {
                // Only the file name is kept, so sources land flat in the project root; two
                // arguments with the same file name collide and the second create fails.
                project.getFile(source.getName()).create(in, true, null);
            }
        }

        StubHost.setConsoleEcho(true);
        ProjectBuilder.ProjectBuildCommand command = new ProjectBuilder.ProjectBuildCommand(project);
        command.buildType = ProjectBuilder.BuildType.FULL;
        ProjectBuilder.INSTANCE.buildProjects(command, new IServiceCallback() {
            @Override
            public void handleError(String message, int code) {
                // Errors are only printed, so the artifact listing still runs after a failed
                // build.
                System.out.println("Build error: " + message);
            }
        });

        IFolder buildDirectory = project.getFolder(description.getActiveConfiguration().getName());
        // Files the build wrote on disk are not in the workspace tree until this refresh, so
        // members() would miss them.
        buildDirectory.refreshLocal(IResource.DEPTH_INFINITE, null);
        System.out.println("Artifacts in " + buildDirectory.getLocation() + ":");
        for (IResource member : buildDirectory.members()) {
            // Skips intermediate objects, dependency files and make files, so main.obj is hidden
            // while example.out is listed with its size.
            if (member instanceof IFile && !member.getName().endsWith(".obj") && !member.getName().endsWith(".d") && !member.getName().endsWith(".mk")
                    && !member.getName().equals("makefile")) {
                System.out.println("  " + member.getName() + " (" + member.getLocation().toFile().length() + " bytes)");
            }
        }
    }
}
