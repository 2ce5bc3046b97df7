/*
 * Runs a managed build of one project configuration as an external make process. invokeBuild hands
 * over to invokeExternalBuild, which first has the builder's makefile generator write the
 * makefiles and stops with error markers if that fails. It then assembles the make command, starts
 * it in the build directory with the environment from getEnvironment, and echoes and collects
 * every output line. After make ends, reportProblems turns the collected lines into problem
 * markers, the build folder is refreshed and a summary line goes to the console.
 */
package com.ti.ccstudio.project.core.internal.build.temp;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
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
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;

/**
 * Build runner of the managed build: generates the makefiles, then runs the builder's command (make)
 * in the build directory; output to the build console, diagnostics as problem markers.
 */
public class ExternalBuildRunner extends AbstractBuildRunner
{
    /**
     * Matches located diagnostics such as "src/a.c:12:5: error: x undeclared": group 1 is the
     * file, group 2 the line, an optional column is skipped, group 3 is the severity word and
     * group 4 the message. The lazy file group still works for a drive path like "C:\a.c:3:
     * warning: w", because it keeps growing until digits follow a colon.
     */
    private static final Pattern RGX__DIAGNOSTIC = Pattern
        .compile("^(.+?):(\\d+):(?:\\d+:)?\\s*(fatal error|error|warning):\\s*(.*)$"); //$NON-NLS-1$
    /**
     * Matches errors without a location, e.g. "linker: error: cannot open x" or "fatal error: no
     * input files"; group 1 is the message.
     */
    private static final Pattern RGX__TOOL_ERROR = Pattern.compile("^(?:\\S+: )?(?:fatal )?error:\\s*(.*)$"); //$NON-NLS-1$
    /**
     * Matches make's own failure lines, e.g. "make[1]: *** [a.obj] Error 1"; group 1 keeps the
     * text after the asterisks.
     */
    private static final Pattern RGX__MAKE_ERROR = Pattern.compile("^\\S*make(?:\\[\\d+\\])?: \\*\\*\\* (.*)$"); //$NON-NLS-1$

    @Override
    public boolean invokeBuild(int kind, IProject project, IConfiguration configuration, IBuilder builder,
        IConsole console, IMarkerGenerator markerGenerator, IncrementalProjectBuilder projectBuilder,
        IProgressMonitor monitor) throws CoreException
    {
        return invokeExternalBuild(kind, project, configuration, builder, console, markerGenerator, projectBuilder, monitor);
    }

    /** Runs make with <code>clean</code>, <code>clean all</code> (full) or <code>all</code>; false if the build failed. */
    protected boolean invokeExternalBuild(int kind, IProject project, IConfiguration configuration, IBuilder builder,
        IConsole console, IMarkerGenerator markerGenerator, IncrementalProjectBuilder projectBuilder,
        IProgressMonitor monitor) throws CoreException
    {
        console.start(project);
        OutputStream info = console.getInfoStream();
        OutputStream out = console.getOutputStream();
        write(info, "**** " + ((kind == IncrementalProjectBuilder.CLEAN_BUILD) ? "Clean-only build" : "Build") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + " of configuration " + configuration.getName() + " for project " + project.getName() + " ****"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Drops the markers of earlier builds on the whole project, so the markers added below
        // reflect only this run.
        project.deleteMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
        long start = System.currentTimeMillis();

        IManagedBuilderMakefileGenerator2 generator = (IManagedBuilderMakefileGenerator2) builder.getBuildFileGenerator();
        generator.initialize(kind, configuration, builder, monitor);
        // Incremental and auto builds call the generator's generateMakefiles without a delta; full
        // and clean builds call regenerateMakefiles.
        boolean incremental = kind == IncrementalProjectBuilder.INCREMENTAL_BUILD || kind == IncrementalProjectBuilder.AUTO_BUILD;
        MultiStatus status = incremental ? generator.generateMakefiles(null) : generator.regenerateMakefiles();
        // Make runs in this directory, and reportProblems resolves relative diagnostic paths
        // against it.
        IPath buildDirectory = project.getLocation().append(generator.getBuildWorkingDir());
        // Only an ERROR severity stops the build; the children of a status of lower severity are
        // not shown.
        if (status.getSeverity() == IStatus.ERROR)
        {
            for (IStatus problem : status.getChildren())
            {
                write(console.getErrorStream(), problem.getMessage());
                markerGenerator.addMarker(project, -1, problem.getMessage(), IMarkerGenerator.SEVERITY_ERROR_BUILD, null);
            }
            write(info, "**** Build Failed: the makefiles could not be generated ****"); //$NON-NLS-1$
            return false;
        }

        List<String> command = new ArrayList<String>();
        // Macros are expanded and quotes removed; an empty command falls back to "make".
        String buildCommand = CTIProjectCoreUtils.unquote(expand(builder.getCommand(), configuration).trim());
        command.add(buildCommand.isEmpty() ? "make" : buildCommand); //$NON-NLS-1$
        // A blank argument string trims to "", which splits into one empty piece, so the check
        // below keeps it out of the command.
        for (String argument : expand(builder.getArguments(), configuration).trim().split("\\s+")) //$NON-NLS-1$
        {
            if (!argument.isEmpty())
                command.add(argument);
        }
        // The targets work out to "clean" for a clean build, "clean all" for a full build and
        // "all" for incremental and auto builds.
        if (kind == IncrementalProjectBuilder.CLEAN_BUILD || kind == IncrementalProjectBuilder.FULL_BUILD)
            command.add("clean"); //$NON-NLS-1$
        if (kind != IncrementalProjectBuilder.CLEAN_BUILD)
            command.add("all"); //$NON-NLS-1$
        write(info, String.join(" ", command)); //$NON-NLS-1$

        // Merging standard error into standard output gives one reader that sees all lines in
        // order.
        ProcessBuilder processBuilder = new ProcessBuilder(command).directory(buildDirectory.toFile()).redirectErrorStream(true);
        // The inherited environment is cleared so that make sees exactly the map built by
        // getEnvironment.
        processBuilder.environment().clear();
        processBuilder.environment().putAll(getEnvironment(builder));
        List<String> output = new ArrayList<String>();
        boolean cancelled = false;
        // Stays -1 when make never starts or the wait is interrupted, so success is then false.
        int exitValue = -1;
        try
        {
            Process process = processBuilder.start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset())))
            {
                for (String line; (line = reader.readLine()) != null;)
                {
                    output.add(line);
                    write(out, line);
                    // Cancellation is checked only as lines arrive, so a make that prints nothing
                    // is stopped only when it exits. Descendants are destroyed first so that
                    // compiler processes started by make end too, and the loop keeps reading until
                    // the pipe closes.
                    if (!cancelled && monitor.isCanceled())
                    {
                        cancelled = true;
                        process.descendants().forEach(ProcessHandle::destroy);
                        process.destroy();
                    }
                }
                exitValue = process.waitFor();
            } catch (InterruptedException x)
            {
                // An interrupt kills make forcibly, restores the thread's interrupt flag and
                // counts as a cancellation.
                process.destroyForcibly();
                Thread.currentThread().interrupt();
                cancelled = true;
            }
        } catch (IOException x)
        {
            // A start failure is recorded as an "error:" line, so RGX__TOOL_ERROR turns it into a
            // project marker.
            output.add("error: Cannot run program \"" + command.get(0) + "\": " + x.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            write(console.getErrorStream(), output.get(output.size() - 1));
        }
        // Catches a cancellation requested after the last output line.
        cancelled |= monitor.isCanceled();
        boolean success = exitValue == 0 && !cancelled;
        // A cancelled build passes failed as false, so it gets no fallback failure marker.
        reportProblems(output, buildDirectory, project, markerGenerator, !success && !cancelled);

        try
        {
            // Refreshes the build folder so the workspace sees the new outputs; a failure here is
            // only logged and leaves the result unchanged.
            project.getFolder(generator.getBuildWorkingDir()).refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException x)
        {
            ProjectCorePlugin.log(x);
        }
        // Integer division truncates, e.g. 2999 ms reports 2s.
        long seconds = (System.currentTimeMillis() - start) / 1000;
        write(info, cancelled ? "**** Build Cancelled ****" : success ? "**** Build Finished (took " + seconds + "s) ****" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            : "**** Build Failed (exit value " + exitValue + ") ****"); //$NON-NLS-1$ //$NON-NLS-2$
        return success;
    }

    /** @return the environment make runs with: the process environment overlaid with the build environment */
    protected Map<String, String> getEnvironment(IBuilder builder) throws CoreException
    {
        Map<String, String> environment = new HashMap<String, String>();
        Properties envVars = EnvironmentReader.getEnvVars();
        for (String name : envVars.stringPropertyNames())
            environment.put(name, envVars.getProperty(name));
        // The builder's parent is its tool chain, whose parent is the configuration.
        ICConfigurationDescription cfgDescription = ManagedBuildManager.getDescriptionForConfiguration(builder.getParent().getParent());
        if (cfgDescription != null)
        {
            // Build variables replace process variables of the same name; a variable with a null
            // name or value is skipped.
            for (IEnvironmentVariable variable : CCorePlugin.getDefault().getBuildEnvironmentManager().getVariables(cfgDescription, true))
            {
                if (variable.getName() != null && variable.getValue() != null)
                    environment.put(variable.getName(), variable.getValue());
            }
        }
        return environment;
    }

    private static String expand(String text, IConfiguration configuration)
    {
        // Text without "${" skips macro expansion, null becomes "", and a null expansion result
        // keeps the original text.
        if (text == null || !text.contains("${")) //$NON-NLS-1$
            return (text == null) ? "" : text; //$NON-NLS-1$
        String expanded = CTIProjectCoreUtils.expandMacros(text, configuration);
        return (expanded != null) ? expanded : text;
    }

    private static void write(OutputStream stream, String line)
    {
        try
        {
            // Each line gets a newline and is flushed at once so the console shows progress; write
            // errors are logged rather than thrown, so they never end the build.
            stream.write((line + "\n").getBytes(Charset.defaultCharset())); //$NON-NLS-1$
            stream.flush();
        } catch (IOException x)
        {
            ProjectCorePlugin.log(x);
        }
    }

    private static void reportProblems(List<String> output, IPath buildDirectory, IProject project,
        IMarkerGenerator markerGenerator, boolean failed)
    {
        boolean errorReported = false;
        String makeError = null;
        // Each line is tried against the three patterns in order and the first match wins; only
        // the first make error is kept.
        for (String line : output)
        {
            Matcher m = RGX__DIAGNOSTIC.matcher(line);
            if (m.matches())
            {
                // Both "fatal error" and "error" end with "error"; "warning" does not.
                boolean isError = m.group(3).endsWith("error"); //$NON-NLS-1$
                markerGenerator.addMarker(findResource(m.group(1), buildDirectory, project), Integer.parseInt(m.group(2)),
                    m.group(4), isError ? IMarkerGenerator.SEVERITY_ERROR_RESOURCE : IMarkerGenerator.SEVERITY_WARNING, null);
                errorReported |= isError;
            } else if ((m = RGX__TOOL_ERROR.matcher(line)).matches())
            {
                markerGenerator.addMarker(project, -1, m.group(1), IMarkerGenerator.SEVERITY_ERROR_BUILD, null);
                errorReported = true;
            } else if (makeError == null && (m = RGX__MAKE_ERROR.matcher(line)).matches())
            {
                makeError = m.group(1);
            }
        }
        // A failed build that produced no error marker still gets one project marker, using make's
        // own message when one was seen.
        if (failed && !errorReported)
        {
            markerGenerator.addMarker(project, -1, (makeError != null) ? makeError : "The build failed", //$NON-NLS-1$
                IMarkerGenerator.SEVERITY_ERROR_BUILD, null);
        }
    }

    private static IResource findResource(String pathText, IPath buildDirectory, IProject project)
    {
        // Relative paths are resolved against the build directory and normalized, e.g. /ws/p/Debug
        // with ../src/a.c gives /ws/p/src/a.c.
        IPath path = Path.fromOSString(pathText.trim());
        IFile[] files = ResourcesPlugin.getWorkspace().getRoot()
            .findFilesForLocationURI((path.isAbsolute() ? path : buildDirectory.append(path)).toFile().toURI().normalize());
        for (IFile file : files)
        {
            // A location can map to files in several projects; a file of this project is
            // preferred, then the first file found, and the project itself when nothing is found.
            if (project.equals(file.getProject()))
                return file;
        }
        return (files.length > 0) ? files[0] : project;
    }
}
