package com.ti.ccstudio.project.core.internal.build.temp;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.AbstractBuildRunner;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Build runner of the managed build: generates the makefiles with the builder's makefile
 * generator, then runs the builder's command (make) in the build directory with the
 * <code>all</code> target (<code>clean</code> for a clean build; a full build cleans first),
 * with the environment of {@link #getEnvironment(IBuilder)}. The output goes to the build
 * console; the diagnostics in it become problem markers.
 */
public class ExternalBuildRunner extends AbstractBuildRunner
{
    private static final String DEFAULT_BUILD_COMMAND = "make"; //$NON-NLS-1$
    private static final String TARGET_ALL = "all"; //$NON-NLS-1$
    private static final String TARGET_CLEAN = "clean"; //$NON-NLS-1$

    /** gcc style: <code>file:line[:column]: error: text</code>. */
    private static final Pattern RGX__GNU_DIAGNOSTIC = Pattern
        .compile("^(.+?):(\\d+):(?:\\d+:)?\\s*(fatal error|error|warning|note):\\s*(.*)$"); //$NON-NLS-1$
    /** <code>"file", line N: error #id: text</code>. */
    private static final Pattern RGX__TI_DIAGNOSTIC = Pattern
        .compile("^\"(.+?)\", line (\\d+)(?:\\.\\d+)?: (fatal error|error|warning|remark)(?: #[^:]*)?:\\s*(.*)$"); //$NON-NLS-1$
    /** A tool's own message without a file: <code>error: text</code>. */
    private static final Pattern RGX__TOOL_ERROR = Pattern.compile("^(?:\\S+: )?(?:fatal )?error:\\s*(.*)$"); //$NON-NLS-1$
    /** make's own failure line: <code>make: *** [target] Error 1</code>. */
    private static final Pattern RGX__MAKE_ERROR = Pattern.compile("^\\S*make(?:\\[\\d+\\])?: \\*\\*\\* (.*)$"); //$NON-NLS-1$

    /**
     * Runs the build; see {@link #invokeExternalBuild}.
     * 
     * @return <code>true</code> if the build succeeded, <code>false</code> if it failed or was
     *         cancelled
     */
    @Override
    public boolean invokeBuild(int kind, IProject project, IConfiguration configuration,
        IBuilder builder, IConsole console, IMarkerGenerator markerGenerator,
        IncrementalProjectBuilder projectBuilder, IProgressMonitor monitor) throws CoreException
    {
        return invokeExternalBuild(kind, project, configuration, builder, console, markerGenerator,
            projectBuilder, monitor);
    }

    /**
     * Generates the makefiles and runs make.
     * 
     * @param kind
     *  The build kind: <code>IncrementalProjectBuilder.CLEAN_BUILD</code> runs the
     *  <code>clean</code> target, <code>FULL_BUILD</code> runs <code>clean</code> and then
     *  <code>all</code>, the others run <code>all</code>.
     * @return <code>true</code> if the build succeeded, <code>false</code> if the makefiles could
     *         not be generated, make failed or the build was cancelled
     * @throws CoreException
     *  if the console cannot be written or markers cannot be changed
     */
    protected boolean invokeExternalBuild(int kind, IProject project, IConfiguration configuration,
        IBuilder builder, IConsole console, IMarkerGenerator markerGenerator,
        IncrementalProjectBuilder projectBuilder, IProgressMonitor monitor) throws CoreException
    {
        if (monitor == null)
            monitor = new NullProgressMonitor();

        OutputStream infoStream = null;
        OutputStream outStream = null;
        OutputStream errStream = null;
        if (console != null)
        {
            console.start(project);
            infoStream = console.getInfoStream();
            outStream = console.getOutputStream();
            errStream = console.getErrorStream();
        }

        write(infoStream, "**** " //$NON-NLS-1$
            + ((kind == IncrementalProjectBuilder.CLEAN_BUILD) ? "Clean-only build" : "Build") //$NON-NLS-1$ //$NON-NLS-2$
            + " of configuration " + configuration.getName() + " for project " + project.getName() //$NON-NLS-1$ //$NON-NLS-2$
            + " ****"); //$NON-NLS-1$

        // The diagnostics of the previous build are replaced by this build's.
        project.deleteMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);

        long start = System.currentTimeMillis();

        // --- makefiles ---
        IPath buildDirectory;
        IManagedBuilderMakefileGenerator generator = builder.getBuildFileGenerator();
        if (generator instanceof IManagedBuilderMakefileGenerator2)
        {
            ((IManagedBuilderMakefileGenerator2) generator).initialize(kind, configuration, builder, monitor);
            MultiStatus status;
            if (kind == IncrementalProjectBuilder.INCREMENTAL_BUILD || kind == IncrementalProjectBuilder.AUTO_BUILD)
                status = generator.generateMakefiles(null);
            else
                status = generator.regenerateMakefiles();
            buildDirectory = project.getLocation().append(generator.getBuildWorkingDir());

            if (status != null && status.getSeverity() == IStatus.ERROR)
            {
                List<IStatus> problems = new ArrayList<IStatus>();
                if (status.isMultiStatus() && status.getChildren().length > 0)
                    Collections.addAll(problems, status.getChildren());
                else
                    problems.add(status);
                for (IStatus problem : problems)
                {
                    if (problem.getSeverity() != IStatus.ERROR)
                        continue;
                    write(errStream, problem.getMessage());
                    addMarker(markerGenerator, project, -1, problem.getMessage(),
                        IMarkerGenerator.SEVERITY_ERROR_BUILD);
                }
                write(infoStream, "**** Build Failed: the makefiles could not be generated ****"); //$NON-NLS-1$
                return false;
            }
        } else
        {
            buildDirectory = CTIProjectCoreUtils.getBuildDirectory(configuration);
        }

        // --- make ---
        List<String> command = new ArrayList<String>();
        String buildCommand = expand(builder.getCommand(), configuration);
        command.add(buildCommand.trim().isEmpty() ? DEFAULT_BUILD_COMMAND : CTIProjectCoreUtils.unquote(buildCommand.trim()));
        String arguments = expand(builder.getArguments(), configuration);
        if (arguments != null)
        {
            for (String argument : arguments.trim().split("\\s+")) //$NON-NLS-1$
            {
                if (!argument.isEmpty())
                    command.add(argument);
            }
        }

        List<String[]> targetRuns = new ArrayList<String[]>();
        if (kind == IncrementalProjectBuilder.CLEAN_BUILD)
        {
            targetRuns.add(new String[] { TARGET_CLEAN });
        } else if (kind == IncrementalProjectBuilder.FULL_BUILD)
        {
            targetRuns.add(new String[] { TARGET_CLEAN });
            targetRuns.add(new String[] { TARGET_ALL });
        } else
        {
            targetRuns.add(new String[] { TARGET_ALL });
        }

        Map<String, String> environment = getEnvironment(builder);
        List<String> output = Collections.synchronizedList(new ArrayList<String>());
        boolean success = true;
        boolean cancelled = false;
        int exitValue = 0;

        for (String[] targets : targetRuns)
        {
            List<String> commandLine = new ArrayList<String>(command);
            Collections.addAll(commandLine, targets);
            write(infoStream, String.join(" ", commandLine)); //$NON-NLS-1$

            ProcessBuilder processBuilder = new ProcessBuilder(commandLine);
            processBuilder.directory(buildDirectory.toFile());
            processBuilder.environment().clear();
            processBuilder.environment().putAll(environment);

            Process process;
            try
            {
                process = processBuilder.start();
            } catch (IOException x)
            {
                String message = "Cannot run program \"" + commandLine.get(0) + "\": " + x.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
                write(errStream, message);
                addMarker(markerGenerator, project, -1, message, IMarkerGenerator.SEVERITY_ERROR_BUILD);
                success = false;
                break;
            }

            Thread outPump = pump(process.getInputStream(), outStream, output);
            Thread errPump = pump(process.getErrorStream(), errStream, output);
            try
            {
                while (!process.waitFor(100, TimeUnit.MILLISECONDS))
                {
                    if (monitor.isCanceled())
                    {
                        process.descendants().forEach(ProcessHandle::destroy);
                        process.destroy();
                        cancelled = true;
                        break;
                    }
                }
                process.waitFor();
                outPump.join();
                errPump.join();
            } catch (InterruptedException x)
            {
                process.descendants().forEach(ProcessHandle::destroy);
                process.destroy();
                Thread.currentThread().interrupt();
                cancelled = true;
            }

            if (cancelled)
            {
                success = false;
                break;
            }
            exitValue = process.exitValue();
            if (exitValue != 0)
            {
                success = false;
                break;
            }
        }

        // --- diagnostics ---
        reportProblems(output, buildDirectory, project, markerGenerator, !success && !cancelled);

        // The outputs appear in the workspace.
        try
        {
            IPath projectLocation = project.getLocation();
            if (projectLocation != null && projectLocation.isPrefixOf(buildDirectory)
                && buildDirectory.segmentCount() > projectLocation.segmentCount())
                project.getFolder(buildDirectory.removeFirstSegments(projectLocation.segmentCount()).setDevice(null))
                    .refreshLocal(IResource.DEPTH_INFINITE, null);
            else
                project.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException x)
        {
            ProjectCorePlugin.log(x);
        }

        long seconds = (System.currentTimeMillis() - start) / 1000;
        if (cancelled)
            write(infoStream, "**** Build Cancelled ****"); //$NON-NLS-1$
        else if (success)
            write(infoStream, "**** Build Finished (took " + seconds + "s) ****"); //$NON-NLS-1$ //$NON-NLS-2$
        else
            write(infoStream, "**** Build Failed (exit value " + exitValue + ") ****"); //$NON-NLS-1$ //$NON-NLS-2$

        return success && !cancelled;
    }

    /**
     * The environment make runs with: the process environment (read through the environment
     * reader) overlaid with the configuration's build environment variables.
     * 
     * @return a new, mutable map
     * @throws CoreException
     *  not thrown by this implementation; subclasses may
     */
    protected Map<String, String> getEnvironment(IBuilder builder) throws CoreException
    {
        Map<String, String> environment = new HashMap<String, String>();
        Properties envVars = EnvironmentReader.getEnvVars();
        if (envVars != null)
        {
            for (String name : envVars.stringPropertyNames())
                environment.put(name, envVars.getProperty(name));
        }

        IConfiguration configuration = builder.getParent().getParent();
        ICConfigurationDescription cfgDescription = ManagedBuildManager.getDescriptionForConfiguration(configuration);
        if (cfgDescription != null)
        {
            IEnvironmentVariable[] variables = CCorePlugin.getDefault().getBuildEnvironmentManager()
                .getVariables(cfgDescription, true);
            if (variables != null)
            {
                for (IEnvironmentVariable variable : variables)
                {
                    if (variable.getName() != null && variable.getValue() != null)
                        environment.put(variable.getName(), variable.getValue());
                }
            }
        }
        return environment;
    }

    // *** Private Implementation ***

    private static String expand(String text, IConfiguration configuration)
    {
        if (text == null)
            return ""; //$NON-NLS-1$
        if (text.indexOf("${") < 0) //$NON-NLS-1$
            return text;
        String expanded = CTIProjectCoreUtils.expandMacros(text, configuration);
        return (expanded != null) ? expanded : text;
    }

    /**
     * Copies the lines of a process stream to a console stream and collects them.
     */
    private static Thread pump(final InputStream in, final OutputStream console, final List<String> lines)
    {
        Thread thread = new Thread("Build output") //$NON-NLS-1$
        {
            @Override
            public void run()
            {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset())))
                {
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        lines.add(line);
                        write(console, line);
                    }
                } catch (IOException x)
                {
                    // the process ended
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void write(OutputStream stream, String line)
    {
        if (stream == null)
            return;
        try
        {
            synchronized (stream)
            {
                stream.write((line + "\n").getBytes(Charset.defaultCharset())); //$NON-NLS-1$
                stream.flush();
            }
        } catch (IOException x)
        {
            ProjectCorePlugin.log(x);
        }
    }

    /**
     * Turns the diagnostics in the build output into problem markers. When the build failed
     * without any error diagnostic, make's failure line (or a general message) marks the
     * project.
     */
    private static void reportProblems(List<String> output, IPath buildDirectory, IProject project,
        IMarkerGenerator markerGenerator, boolean failed) throws CoreException
    {
        boolean errorReported = false;
        String makeError = null;
        List<String> lines;
        synchronized (output)
        {
            lines = new ArrayList<String>(output);
        }
        for (String line : lines)
        {
            Matcher m = RGX__GNU_DIAGNOSTIC.matcher(line);
            if (!m.matches())
                m = RGX__TI_DIAGNOSTIC.matcher(line);
            if (m.matches())
            {
                String kind = m.group(3);
                if ("note".equals(kind) || "remark".equals(kind)) //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                boolean isError = kind.endsWith("error"); //$NON-NLS-1$
                IResource resource = findResource(m.group(1), buildDirectory, project);
                int lineNumber = Integer.parseInt(m.group(2));
                addMarker(markerGenerator, resource, lineNumber, m.group(4),
                    isError ? IMarkerGenerator.SEVERITY_ERROR_RESOURCE : IMarkerGenerator.SEVERITY_WARNING);
                errorReported |= isError;
                continue;
            }
            m = RGX__TOOL_ERROR.matcher(line);
            if (m.matches())
            {
                addMarker(markerGenerator, project, -1, m.group(1), IMarkerGenerator.SEVERITY_ERROR_BUILD);
                errorReported = true;
                continue;
            }
            m = RGX__MAKE_ERROR.matcher(line);
            if (m.matches() && makeError == null)
                makeError = m.group(1);
        }
        if (failed && !errorReported)
        {
            addMarker(markerGenerator, project, -1,
                (makeError != null) ? makeError : "The build failed", //$NON-NLS-1$
                IMarkerGenerator.SEVERITY_ERROR_BUILD);
        }
    }

    /**
     * The workspace file at a path that a tool reported relative to the build directory, or the
     * project if there is none.
     */
    private static IResource findResource(String pathText, IPath buildDirectory, IProject project)
    {
        IPath path = Path.fromOSString(pathText.trim());
        if (!path.isAbsolute())
            path = buildDirectory.append(path);
        IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(
            path.toFile().toURI().normalize());
        for (IFile file : files)
        {
            if (project.equals(file.getProject()))
                return file;
        }
        return (files.length > 0) ? files[0] : project;
    }

    private static void addMarker(IMarkerGenerator markerGenerator, IResource resource, int lineNumber,
        String message, int severity) throws CoreException
    {
        if (markerGenerator != null)
        {
            markerGenerator.addMarker(resource, lineNumber, message, severity, null);
            return;
        }
        IMarker marker = resource.createMarker(ICModelMarker.C_MODEL_PROBLEM_MARKER);
        marker.setAttribute(IMarker.MESSAGE, message);
        int markerSeverity = IMarker.SEVERITY_INFO;
        if (severity == IMarkerGenerator.SEVERITY_WARNING)
            markerSeverity = IMarker.SEVERITY_WARNING;
        else if (severity == IMarkerGenerator.SEVERITY_ERROR_RESOURCE || severity == IMarkerGenerator.SEVERITY_ERROR_BUILD)
            markerSeverity = IMarker.SEVERITY_ERROR;
        marker.setAttribute(IMarker.SEVERITY, markerSeverity);
        if (lineNumber > 0)
            marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
    }
}
