package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.build.temp.ManagedCommandLineGenerator;
import com.ti.ccstudio.project.core.internal.options.DirectoryOptionApplicabilityCalculator;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2;
import org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Makefile generator of the managed build: writes one plain <code>makefile</code> into the
 * configuration's build directory (<code>&lt;project&gt;/&lt;configuration name&gt;</code>).
 * <p>
 * The makefile holds one compile rule per source that is not excluded from the build, each
 * command line produced by the compiler tool's command line generator while {@link #state}
 * names the source; the <code>*_SRCS</code>, <code>*_SRCS__QUOTED</code>, <code>OBJS</code>
 * variables; the link or archive rule of the build artifact; the hex rule, named by the hex
 * tool's output name provider; the configuration's pre- and post-build steps; and the
 * <code>all</code> and <code>clean</code> targets. Beside it the generator writes the sources
 * options file {@link #OPTFILE_SRCS}.
 * </p>
 */
public class CCSMakefileGenerator implements IManagedBuilderMakefileGenerator2
{
    /**
     * Name of the compiler options file that long compiler command lines are written to, relative
     * to the build directory. Outside program compilation mode each source gets its own file,
     * <code>&lt;source path without extension&gt;_</code> followed by this name.
     */
    public static final IPath OPTFILE_COMPILER = new Path("ccsCompiler.opt"); //$NON-NLS-1$

    /**
     * Name of the sources options file, relative to the build directory: the quoted paths of all
     * compiled sources, one per line, as the compiler sees them from the build directory.
     */
    public static final IPath OPTFILE_SRCS = new Path("ccsSrcs.opt"); //$NON-NLS-1$

    /**
     * The state of the makefile generation in progress: the resource whose rule is being
     * generated. <code>null</code> outside makefile generation.
     */
    public static volatile State state = null;

    /**
     * The resource a rule is being generated for.
     */
    public static final class State
    {
        private final IResource currentResource;
        private final IPath currentResourceLocation;
        private final boolean isCurrentResourceGenerated;

        State(IResource currentResource, IPath currentResourceLocation, boolean isCurrentResourceGenerated)
        {
            this.currentResource = currentResource;
            this.currentResourceLocation = currentResourceLocation;
            this.isCurrentResourceGenerated = isCurrentResourceGenerated;
        }

        /**
         * @return the resource whose rule is being generated
         */
        public IResource getCurrentResource()
        {
            return currentResource;
        }

        /**
         * @return the file system location of the current resource; differs from the project
         *         location for a linked resource
         */
        public IPath getCurrentResourceLocation()
        {
            return currentResourceLocation;
        }

        /**
         * @return whether the current resource lies in the configuration's build directory
         */
        public boolean isCurrentResourceGenerated()
        {
            return isCurrentResourceGenerated;
        }
    }

    private static final String PLUGIN_ID = "com.ti.ccstudio.project.core"; //$NON-NLS-1$

    private static final String MAKEFILE_NAME = "makefile"; //$NON-NLS-1$
    private static final String NL = "\n"; //$NON-NLS-1$
    private static final String TAB = "\t"; //$NON-NLS-1$
    private static final String ROOT = ".."; //$NON-NLS-1$
    private static final String IN_MACRO = "$<"; //$NON-NLS-1$
    private static final String OUT_MACRO = "$@"; //$NON-NLS-1$
    private static final String SRCS_SUFFIX = "_SRCS"; //$NON-NLS-1$
    private static final String QUOTED_SUFFIX = "__QUOTED"; //$NON-NLS-1$
    private static final String DEFAULT_OBJ_EXTENSION = "obj"; //$NON-NLS-1$

    // *** Private Members ***
    private IProject project;
    private IConfiguration configuration;
    private IProgressMonitor monitor;

    /**
     * Creates a generator; {@link #initialize(int, IConfiguration, IBuilder, IProgressMonitor)}
     * must be called before use.
     */
    public CCSMakefileGenerator()
    {
    }

    // *** Public Static Interface ***

    /**
     * @param var
     *  A make variable name, e.g. <code>C_SRCS</code>.
     * @return the make reference to it, e.g. <code>$(C_SRCS)</code>
     */
    public static String ref(String var)
    {
        return "$(" + var + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @param ref
     *  A make reference such as <code>$(C_SRCS)</code>, or a bare variable name.
     * @return the variable name, e.g. <code>C_SRCS</code>
     */
    public static String unref(String ref)
    {
        String s = ref.trim();
        if (s.startsWith("$(") && s.endsWith(")")) //$NON-NLS-1$ //$NON-NLS-2$
            return s.substring(2, s.length() - 1);
        return s;
    }

    // *** Public Implementation ***

    /**
     * Sets the configuration whose makefiles are generated. The build kind and builder do not
     * change the makefile: it always describes the whole configuration.
     */
    @Override
    public void initialize(int buildKind, IConfiguration configuration, IBuilder builder, IProgressMonitor monitor)
    {
        this.configuration = configuration;
        this.monitor = (monitor != null) ? monitor : new NullProgressMonitor();
        this.project = configuration.getOwner().getProject();
    }

    /**
     * Sets the project's active configuration as the one whose makefiles are generated.
     */
    public void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor)
    {
        IConfiguration activeConfiguration = info.getDefaultConfiguration();
        initialize(IncrementalProjectBuilder.FULL_BUILD, activeConfiguration, activeConfiguration.getBuilder(), monitor);
    }

    /**
     * @return the absolute location of the build directory,
     *         <code>&lt;project location&gt;/&lt;configuration name&gt;</code>
     */
    public IPath getBuildDirectory()
    {
        return project.getLocation().append(configuration.getName());
    }

    /**
     * @return the build directory relative to the project, the configuration name
     */
    @Override
    public IPath getBuildWorkingDir()
    {
        return new Path(configuration.getName());
    }

    @Override
    public String getMakefileName()
    {
        return MAKEFILE_NAME;
    }

    /**
     * @return whether the resource lies in this configuration's build directory
     */
    @Override
    public boolean isGeneratedResource(IResource resource)
    {
        return resource != null && project.equals(resource.getProject())
            && getBuildWorkingDir().isPrefixOf(resource.getProjectRelativePath());
    }

    /**
     * Dependencies on headers are not tracked; nothing to do.
     */
    @Override
    public void generateDependencies() throws CoreException
    {
    }

    /**
     * Dependencies on headers are not tracked; nothing to do.
     */
    @Override
    public void regenerateDependencies(boolean force) throws CoreException
    {
    }

    /**
     * The makefile is always composed from the whole configuration; only files whose content
     * changed are written.
     */
    @Override
    public MultiStatus generateMakefiles(IResourceDelta delta) throws CoreException
    {
        return regenerateMakefiles(false);
    }

    /**
     * Writes all the makefiles, changed or not.
     */
    @Override
    public MultiStatus regenerateMakefiles() throws CoreException
    {
        return regenerateMakefiles(true);
    }

    /**
     * Composes the makefile and the sources options file of the configuration and writes them
     * to the build directory, creating it and the object subdirectories as needed.
     * 
     * @param force
     *  <code>true</code> writes every file; <code>false</code> writes only files whose content
     *  differs from what is on disk, so that unchanged files keep their time stamps.
     * @return the status of the generation; an error status when a command line could not be
     *         composed
     * @throws CoreException
     *  if the project's resources cannot be visited or a file cannot be written
     */
    public MultiStatus regenerateMakefiles(boolean force) throws CoreException
    {
        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.OK, "", null); //$NON-NLS-1$
        Model model = compose(status);

        File buildDir = getBuildDirectory().toFile();
        for (String dir : model.outputDirectories)
        {
            new File(buildDir, dir).mkdirs();
        }
        buildDir.mkdirs();

        write(new File(buildDir, MAKEFILE_NAME), model.makefile, force);
        write(getBuildDirectory().append(OPTFILE_SRCS).toFile(), model.srcsOptfile, force);
        return status;
    }

    /**
     * Validates the makefile of this configuration: an existing makefile that no longer matches
     * the configuration (sources, exclusions, options, tools) is regenerated. Without a makefile
     * there is nothing to validate; the next build generates it.
     * 
     * @return <code>true</code> if the makefile was up to date or absent, <code>false</code> if
     *         it had to be regenerated
     * @throws CoreException
     *  if the project's resources cannot be visited or a file cannot be written
     */
    public boolean validate() throws CoreException
    {
        File makefile = getBuildDirectory().append(MAKEFILE_NAME).toFile();
        if (!makefile.isFile())
            return true;

        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.OK, "", null); //$NON-NLS-1$
        Model model = compose(status);
        File srcsOptfile = getBuildDirectory().append(OPTFILE_SRCS).toFile();
        if (model.makefile.equals(read(makefile)) && model.srcsOptfile.equals(read(srcsOptfile)))
            return true;

        regenerateMakefiles(false);
        return false;
    }

    // *** Private Implementation ***

    /**
     * What one generation produces.
     */
    private static final class Model
    {
        String makefile;
        String srcsOptfile;
        final Set<String> outputDirectories = new LinkedHashSet<String>();
    }

    /**
     * One compiled source.
     */
    private static final class Source
    {
        IFile file;
        IPath location;
        String makePath;
        ITool tool;
        String object;
    }

    private Model compose(MultiStatus status) throws CoreException
    {
        Model model = new Model();

        // --- tools ---
        ITool[] compilerTools = CTIProjectCoreUtils.getCompilerTools(configuration.getToolChain());
        if (compilerTools == null)
        {
            ITool compilerTool = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
            compilerTools = (compilerTool != null) ? new ITool[] { compilerTool } : new ITool[0];
        }
        ITool targetTool = configuration.calculateTargetTool();
        ITool hexTool = CTIProjectCoreUtils.getHexTool(configuration.getToolChain());
        if (hexTool != null && !isEnabled(hexTool))
            hexTool = null;

        // --- sources ---
        final List<IFile> files = new ArrayList<IFile>();
        final Set<String> buildDirNames = new HashSet<String>();
        for (IConfiguration cfg : configuration.getManagedProject().getConfigurations())
            buildDirNames.add(cfg.getName());
        buildDirNames.add(configuration.getName());

        project.accept(new IResourceVisitor()
        {
            @Override
            public boolean visit(IResource resource) throws CoreException
            {
                if (resource.getType() == IResource.PROJECT)
                    return true;
                if (resource.getName().startsWith(".")) //$NON-NLS-1$
                    return false;
                if (resource.getType() == IResource.FOLDER && resource.getParent() == project
                    && buildDirNames.contains(resource.getName()))
                    return false;
                if (CTIProjectCoreUtils.isExcludedFromBuild(resource, configuration))
                    return false;
                if (resource.getType() == IResource.FILE)
                    files.add((IFile) resource);
                return true;
            }
        });

        List<Source> sources = new ArrayList<Source>();
        Map<String, List<String>> srcsVariables = new LinkedHashMap<String, List<String>>();
        List<String> targetInputVariables = new ArrayList<String>();

        for (IFile file : files)
        {
            String ext = file.getFileExtension();
            if (ext == null || ext.isEmpty())
                continue;

            ITool tool = null;
            for (ITool compilerTool : compilerTools)
            {
                if (compilerTool.buildsFileType(ext))
                {
                    tool = compilerTool;
                    break;
                }
            }
            boolean isTargetInput = (tool == null && targetTool != null && targetTool.buildsFileType(ext));
            if (tool == null && !isTargetInput)
                continue;

            IPath location = file.getLocation();
            String makePath = toMakePath(file, location);
            String variable = srcsVariableName(ext);
            List<String> members = srcsVariables.get(variable);
            if (members == null)
            {
                members = new ArrayList<String>();
                srcsVariables.put(variable, members);
            }
            members.add(makePath);

            if (isTargetInput)
            {
                if (!targetInputVariables.contains(variable))
                    targetInputVariables.add(variable);
                continue;
            }

            Source source = new Source();
            source.file = file;
            source.location = location;
            source.makePath = makePath;
            source.tool = tool;
            String objectDirectory = objectDirectory(tool, file);
            String objectName = file.getProjectRelativePath().removeFileExtension().lastSegment() + "." //$NON-NLS-1$
                + objectExtension(tool, ext);
            source.object = objectDirectory.isEmpty() ? objectName : objectDirectory + "/" + objectName; //$NON-NLS-1$
            if (!objectDirectory.isEmpty())
                model.outputDirectories.add(objectDirectory);
            IPath optfileDirectory = file.getProjectRelativePath().removeLastSegments(1);
            if (!optfileDirectory.isEmpty())
                model.outputDirectories.add(optfileDirectory.toString());
            sources.add(source);
        }

        // --- artifact names ---
        String artifact = null;
        String hexOutput = null;
        if (targetTool != null)
        {
            artifact = artifactFileName(targetTool);
            if (hexTool != null)
                hexOutput = hexOutputName(hexTool, artifact);
        }

        // --- sources options file ---
        StringBuilder srcsOpt = new StringBuilder();
        for (Source source : sources)
            srcsOpt.append(quote(source.makePath)).append(NL);
        model.srcsOptfile = srcsOpt.toString();

        // --- makefile ---
        StringBuilder mk = new StringBuilder();
        mk.append("################################################################################").append(NL); //$NON-NLS-1$
        mk.append("# Automatically-generated file. Do not edit!").append(NL); //$NON-NLS-1$
        mk.append("################################################################################").append(NL); //$NON-NLS-1$
        mk.append(NL);
        mk.append("RM := rm -f").append(NL); //$NON-NLS-1$
        mk.append(NL);
        mk.append("GEN_OPTS :=").append(NL); //$NON-NLS-1$
        mk.append("GEN_OPTS__FLAG :=").append(NL); //$NON-NLS-1$
        mk.append("GEN_HDRS :=").append(NL); //$NON-NLS-1$
        mk.append(NL);

        for (Map.Entry<String, List<String>> entry : srcsVariables.entrySet())
        {
            appendVariable(mk, entry.getKey(), entry.getValue());
        }
        List<String> objects = new ArrayList<String>();
        for (Source source : sources)
            objects.add(source.object);
        appendVariable(mk, "OBJS", objects); //$NON-NLS-1$
        List<String> outputs = new ArrayList<String>();
        if (artifact != null)
            outputs.add(artifact);
        appendVariable(mk, "ARTIFACT_OUTPUTS", outputs); //$NON-NLS-1$
        List<String> hexOutputs = new ArrayList<String>();
        if (hexOutput != null)
            hexOutputs.add(hexOutput);
        appendVariable(mk, "HEX_OUTPUTS", hexOutputs); //$NON-NLS-1$

        String prebuildStep = expand(configuration.getPrebuildStep());
        String postbuildStep = expand(configuration.getPostbuildStep());

        mk.append(".PHONY: all clean main-build pre-build post-build").append(NL); //$NON-NLS-1$
        mk.append(NL);
        mk.append("all:").append(NL); //$NON-NLS-1$
        if (!prebuildStep.isEmpty())
            mk.append(TAB).append("@$(MAKE) --no-print-directory pre-build").append(NL); //$NON-NLS-1$
        mk.append(TAB).append("@$(MAKE) --no-print-directory main-build").append(NL); //$NON-NLS-1$
        if (!postbuildStep.isEmpty())
            mk.append(TAB).append("@$(MAKE) --no-print-directory post-build").append(NL); //$NON-NLS-1$
        mk.append(NL);
        mk.append("main-build:"); //$NON-NLS-1$
        if (artifact != null)
            mk.append(' ').append(ref("ARTIFACT_OUTPUTS")); //$NON-NLS-1$
        else
            mk.append(' ').append(ref("OBJS")); //$NON-NLS-1$
        if (hexOutput != null)
            mk.append(' ').append(ref("HEX_OUTPUTS")); //$NON-NLS-1$
        mk.append(NL).append(NL);

        mk.append("pre-build:").append(NL); //$NON-NLS-1$
        if (!prebuildStep.isEmpty())
        {
            mk.append(TAB).append('-').append(prebuildStep).append(NL);
            mk.append(TAB).append("-@echo ' '").append(NL); //$NON-NLS-1$
        }
        mk.append(NL);
        mk.append("post-build:").append(NL); //$NON-NLS-1$
        if (!postbuildStep.isEmpty())
        {
            mk.append(TAB).append('-').append(postbuildStep).append(NL);
            mk.append(TAB).append("-@echo ' '").append(NL); //$NON-NLS-1$
        }
        mk.append(NL);

        // compile rules
        for (Source source : sources)
        {
            if (monitor.isCanceled())
                break;
            String commandLine = compileCommandLine(source, status);
            mk.append(makeEscape(source.object)).append(": ").append(makeEscape(source.makePath)) //$NON-NLS-1$
                .append(' ').append(ref("GEN_OPTS")).append(" | ").append(ref("GEN_HDRS")).append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mk.append(TAB).append('@').append(GnuMakefileGenerator.escapedEcho("Building file: \"$<\"")); //$NON-NLS-1$
            mk.append(TAB).append('@').append(GnuMakefileGenerator.escapedEcho("Invoking: " + source.tool.getName())); //$NON-NLS-1$
            appendRecipe(mk, commandLine);
            mk.append(TAB).append('@').append(GnuMakefileGenerator.escapedEcho("Finished building: \"$<\"")); //$NON-NLS-1$
            mk.append(TAB).append("@echo ' '").append(NL); //$NON-NLS-1$
            mk.append(NL);
        }

        // link or archive rule
        if (artifact != null)
        {
            List<String> inputs = new ArrayList<String>();
            inputs.add(ref("OBJS" + QUOTED_SUFFIX)); //$NON-NLS-1$
            StringBuilder prerequisites = new StringBuilder(ref("OBJS")); //$NON-NLS-1$
            for (String variable : targetInputVariables)
            {
                inputs.add(ref(variable + QUOTED_SUFFIX));
                prerequisites.append(' ').append(ref(variable));
            }
            String commandLine = toolCommandLine(targetTool, null, getBuildDirectory().append(artifact),
                outputNameArgument(targetTool, artifact), inputs.toArray(new String[inputs.size()]), status);
            mk.append(makeEscape(artifact)).append(": ").append(prerequisites).append(NL); //$NON-NLS-1$
            mk.append(TAB).append('@').append(GnuMakefileGenerator.escapedEcho("Building target: \"$@\"")); //$NON-NLS-1$
            mk.append(TAB).append('@').append(GnuMakefileGenerator.escapedEcho("Invoking: " + targetTool.getName())); //$NON-NLS-1$
            appendRecipe(mk, commandLine);
            mk.append(TAB).append('@').append(GnuMakefileGenerator.escapedEcho("Finished building target: \"$@\"")); //$NON-NLS-1$
            mk.append(TAB).append("@echo ' '").append(NL); //$NON-NLS-1$
            mk.append(NL);
        }

        // hex rule
        if (hexOutput != null)
        {
            String commandLine = toolCommandLine(hexTool, getBuildDirectory().append(artifact),
                getBuildDirectory().append(hexOutput), outputNameArgument(hexTool, hexOutput),
                new String[] { quote(artifact) }, status);
            mk.append(makeEscape(hexOutput)).append(": ").append(makeEscape(artifact)).append(NL); //$NON-NLS-1$
            mk.append(TAB).append('@').append(GnuMakefileGenerator.escapedEcho("Building secondary target: \"$@\"")); //$NON-NLS-1$
            mk.append(TAB).append('@').append(GnuMakefileGenerator.escapedEcho("Invoking: " + hexTool.getName())); //$NON-NLS-1$
            appendRecipe(mk, commandLine);
            mk.append(TAB).append('@').append(GnuMakefileGenerator.escapedEcho("Finished building secondary target: \"$@\"")); //$NON-NLS-1$
            mk.append(TAB).append("@echo ' '").append(NL); //$NON-NLS-1$
            mk.append(NL);
        }

        // clean
        mk.append("clean:").append(NL); //$NON-NLS-1$
        mk.append(TAB).append("-$(RM) ").append(ref("HEX_OUTPUTS" + QUOTED_SUFFIX)).append(' ') //$NON-NLS-1$ //$NON-NLS-2$
            .append(ref("ARTIFACT_OUTPUTS" + QUOTED_SUFFIX)).append(NL); //$NON-NLS-1$
        mk.append(TAB).append("-$(RM) ").append(ref("OBJS" + QUOTED_SUFFIX)).append(NL); //$NON-NLS-1$ //$NON-NLS-2$
        StringBuilder optfiles = new StringBuilder(quote(OPTFILE_COMPILER.toString()));
        for (Source source : sources)
        {
            optfiles.append(' ').append(quote(source.file.getProjectRelativePath().removeFileExtension().toString()
                + "_" + OPTFILE_COMPILER)); //$NON-NLS-1$
        }
        mk.append(TAB).append("-$(RM) ").append(optfiles).append(NL); //$NON-NLS-1$
        mk.append(TAB).append('-').append('@').append(GnuMakefileGenerator.escapedEcho("Finished clean")); //$NON-NLS-1$
        mk.append(TAB).append("-@echo ' '").append(NL); //$NON-NLS-1$

        model.makefile = mk.toString();
        return model;
    }

    /**
     * The compile command line of one source, generated while {@link #state} names it.
     */
    private String compileCommandLine(Source source, MultiStatus status)
    {
        // Without an output flag the compiler names the object itself (object directory);
        // passing $@ then would make it a second input.
        ITool tool = source.tool;
        String outputName = isEmpty(tool.getOutputFlag()) ? "" : OUT_MACRO; //$NON-NLS-1$
        state = new State(source.file, source.location, isGeneratedResource(source.file));
        try
        {
            return toolCommandLine(tool, source.location, getBuildDirectory().append(source.object), outputName,
                new String[] { ref("GEN_OPTS"), IN_MACRO }, status); //$NON-NLS-1$
        } finally
        {
            state = null;
        }
    }

    /**
     * The command line of one tool invocation, from the tool's command line generator.
     */
    private String toolCommandLine(ITool tool, IPath inputLocation, IPath outputLocation, String outputName,
        String[] inputs, MultiStatus status)
    {
        String[] flags;
        try
        {
            flags = tool.getToolCommandFlags(inputLocation, outputLocation);
        } catch (BuildException bx)
        {
            ProjectCorePlugin.log(bx);
            status.add(new Status(IStatus.ERROR, PLUGIN_ID, tool.getName() + ": " + bx.getMessage(), bx)); //$NON-NLS-1$
            flags = new String[0];
        }
        if (flags == null)
            flags = new String[0];
        List<String> expandedFlags = new ArrayList<String>();
        for (String flag : flags)
        {
            String expanded = expand(flag);
            if (!expanded.trim().isEmpty())
                expandedFlags.add(expanded);
        }

        IManagedCommandLineGenerator generator = tool.getCommandLineGenerator();
        if (generator == null)
            generator = new ManagedCommandLineGenerator();
        IManagedCommandLineInfo info = generator.generateCommandLineInfo(tool,
            expand(tool.getToolCommand()),
            expandedFlags.toArray(new String[expandedFlags.size()]),
            nonNull(tool.getOutputFlag()),
            nonNull(tool.getOutputPrefix()),
            outputName,
            inputs,
            tool.getCommandLinePattern());
        return info.getCommandLine();
    }

    /**
     * The output name passed to the command line generator of a link, archive or hex step: the
     * name, unless the tool has no output flag and its output file option already names the
     * output among the flags.
     */
    private static String outputNameArgument(ITool tool, String outputName)
    {
        if (!isEmpty(tool.getOutputFlag()))
            return outputName;
        IOption outputFileOption = ProjectCoreUtils.getOutputFileOption(tool);
        if (outputFileOption != null)
        {
            Object value = outputFileOption.getValue();
            if (value instanceof String && !((String) value).trim().isEmpty())
                return ""; //$NON-NLS-1$
        }
        return outputName;
    }

    /**
     * Appends a command line, which may span several lines, as recipe lines.
     */
    private static void appendRecipe(StringBuilder mk, String commandLine)
    {
        boolean silent = !BuildVerbosityPolicy.INSTANCE.echoToolCommand();
        for (String line : commandLine.split("\r?\n")) //$NON-NLS-1$
        {
            String text = line.trim();
            if (text.isEmpty())
                continue;
            mk.append(TAB);
            if (silent && !text.startsWith("@")) //$NON-NLS-1$
                mk.append('@');
            mk.append(text).append(NL);
        }
    }

    /**
     * Appends <code>NAME := a b</code> and <code>NAME__QUOTED := "a" "b"</code>.
     */
    private static void appendVariable(StringBuilder mk, String name, List<String> members)
    {
        mk.append(name).append(" :="); //$NON-NLS-1$
        for (String member : members)
            mk.append(" \\").append(NL).append(makeEscape(member)); //$NON-NLS-1$
        mk.append(NL).append(NL);
        mk.append(name).append(QUOTED_SUFFIX).append(" :="); //$NON-NLS-1$
        for (String member : members)
            mk.append(" \\").append(NL).append(quote(member.replace("$", "$$"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mk.append(NL).append(NL);
    }

    /**
     * The path of a file as make sees it from the build directory: <code>../</code> and the
     * project relative path for a file in the project, its absolute location otherwise (linked).
     */
    private String toMakePath(IFile file, IPath location)
    {
        IPath projectLocation = project.getLocation();
        if (location == null)
            return ROOT + "/" + file.getProjectRelativePath().toString(); //$NON-NLS-1$
        if (projectLocation.isPrefixOf(location))
            return ROOT + "/" + location.removeFirstSegments(projectLocation.segmentCount()).setDevice(null).toString(); //$NON-NLS-1$
        return location.toString();
    }

    /**
     * The make variable of a source extension: <code>C_SRCS</code>, <code>CPP_SRCS</code>,
     * <code>CMD_SRCS</code>; an extension with upper case letters gets <code>_UPPER</code>.
     */
    private static String srcsVariableName(String ext)
    {
        String name = ext.toUpperCase().replace('+', 'P').replaceAll("[^A-Z0-9_?]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        if (!ext.equals(ext.toLowerCase()))
            name += "_UPPER"; //$NON-NLS-1$
        return name + SRCS_SUFFIX;
    }

    /**
     * The directory the compiler writes the object of a file to, relative to the build
     * directory: in automatic mode the file's folder in the project (as
     * CompilerCommandLineGenerator passes it), else the object directory option's value, else
     * the build directory itself ("").
     */
    private String objectDirectory(ITool tool, IFile file)
    {
        IOption objDirectoryOption = ProjectCoreUtils.getObjDirectoryOption(tool);
        if (objDirectoryOption == null)
            return ""; //$NON-NLS-1$
        if (DirectoryOptionApplicabilityCalculator.inAutomaticMode(tool))
        {
            IPath relativePath = file.getProjectRelativePath().removeLastSegments(1);
            return relativePath.toString();
        }
        Object value = objDirectoryOption.getValue();
        if (value instanceof String && !((String) value).trim().isEmpty())
        {
            String dir = CTIProjectCoreUtils.unquote(expand((String) value).trim());
            IPath dirPath = new Path(dir);
            if (dirPath.isAbsolute())
            {
                if (getBuildDirectory().isPrefixOf(dirPath))
                    return dirPath.removeFirstSegments(getBuildDirectory().segmentCount()).setDevice(null).toString();
                return dirPath.toString();
            }
            return dirPath.toString();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * The object extension of a compiler: its object extension option, else its output
     * extension for the input, else "obj".
     */
    private String objectExtension(ITool tool, String inputExtension)
    {
        IOption objExtensionOption = ProjectCoreUtils.getObjExtensionOption(tool);
        if (objExtensionOption != null)
        {
            Object value = objExtensionOption.getValue();
            if (value instanceof String)
            {
                String ext = CTIProjectCoreUtils.unquote(((String) value).trim());
                if (ext.startsWith(".")) //$NON-NLS-1$
                    ext = ext.substring(1);
                if (!ext.isEmpty())
                    return ext;
            }
        }
        String ext = tool.getOutputExtension(inputExtension);
        return isEmpty(ext) ? DEFAULT_OBJ_EXTENSION : ext;
    }

    /**
     * The file name of the build artifact, relative to the build directory: the target tool's
     * output file option value when set, else the configuration's artifact name and extension.
     */
    private String artifactFileName(ITool targetTool)
    {
        IOption outputFileOption = ProjectCoreUtils.getOutputFileOption(targetTool);
        if (outputFileOption != null)
        {
            Object value = outputFileOption.getValue();
            if (value instanceof String && !((String) value).trim().isEmpty())
                return relativeToBuildDirectory(CTIProjectCoreUtils.unquote(expand((String) value).trim()));
        }
        String name = expand(configuration.getArtifactName());
        if (name.isEmpty())
            name = project.getName();
        String ext = configuration.getArtifactExtension();
        return isEmpty(ext) ? name : name + "." + ext; //$NON-NLS-1$
    }

    /**
     * The output file name of the hex tool for the artifact, from the name provider of its
     * primary output type (the hex output name provider when the type names none).
     */
    private String hexOutputName(ITool hexTool, String artifact)
    {
        IManagedOutputNameProvider nameProvider = null;
        IOutputType outputType = hexTool.getPrimaryOutputType();
        if (outputType != null)
            nameProvider = outputType.getNameProvider();
        if (nameProvider == null)
            nameProvider = new HexOutputNameProvider();
        IPath[] names = nameProvider.getOutputNames(hexTool, new IPath[] { new Path(artifact) });
        if (names == null || names.length == 0 || names[0] == null || names[0].isEmpty())
            return null;
        return relativeToBuildDirectory(CTIProjectCoreUtils.unquote(expand(names[0].toString())));
    }

    private String relativeToBuildDirectory(String name)
    {
        IPath path = new Path(name);
        if (path.isAbsolute() && getBuildDirectory().isPrefixOf(path))
            return path.removeFirstSegments(getBuildDirectory().segmentCount()).setDevice(null).toString();
        return path.toString();
    }

    /**
     * A tool counts as enabled unless its tool enable option is set to false.
     */
    private static boolean isEnabled(ITool tool)
    {
        IOption enableOption = ProjectCoreUtils.getToolEnableOption(tool);
        if (enableOption == null)
            return true;
        Object value = enableOption.getValue();
        return !(value instanceof Boolean) || ((Boolean) value).booleanValue();
    }

    private String expand(String text)
    {
        if (text == null)
            return ""; //$NON-NLS-1$
        if (text.indexOf("${") < 0) //$NON-NLS-1$
            return text;
        String expanded = CTIProjectCoreUtils.expandMacros(text, configuration);
        return (expanded != null) ? expanded : text;
    }

    private static String quote(String s)
    {
        return "\"" + s + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Escapes a path for use as a make target or prerequisite.
     */
    private static String makeEscape(String path)
    {
        return path.replace("$", "$$").replace(" ", "\\ "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private static String nonNull(String s)
    {
        return (s == null) ? "" : s; //$NON-NLS-1$
    }

    private static boolean isEmpty(String s)
    {
        return s == null || s.trim().isEmpty();
    }

    private static String read(File file)
    {
        try
        {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException x)
        {
            return null;
        }
    }

    private static void write(File file, String content, boolean force) throws CoreException
    {
        if (!force && content.equals(read(file)))
            return;
        try
        {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException x)
        {
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, x.getMessage(), x));
        }
    }
}
