package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.options.DirectoryOptionApplicabilityCalculator;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2;
import org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Makefile generator of the managed build: one plain <code>makefile</code> in the configuration's
 * build directory (<code>&lt;project&gt;/&lt;configuration name&gt;</code>).
 */
public class CCSMakefileGenerator implements IManagedBuilderMakefileGenerator2
{
    /** Compiler options file for long command lines, relative to the build directory. */
    public static final IPath OPTFILE_COMPILER = new Path("ccsCompiler.opt"); //$NON-NLS-1$

    /** Sources options file (quoted source paths, one a line), relative to the build directory. */
    public static final IPath OPTFILE_SRCS = new Path("ccsSrcs.opt"); //$NON-NLS-1$

    /** The resource whose rule is being generated; <code>null</code> outside generation. */
    public static volatile State state = null;

    /** The resource a rule is being generated for. */
    public static final class State
    {
        private final IResource resource;
        private final IPath location;
        private final boolean generated;

        State(IResource resource, IPath location, boolean generated)
        {
            this.resource = resource;
            this.location = location;
            this.generated = generated;
        }

        /** @return the resource whose rule is being generated */
        public IResource getCurrentResource()
        {
            return resource;
        }

        /** @return the file system location of the current resource */
        public IPath getCurrentResourceLocation()
        {
            return location;
        }

        /** @return whether the current resource lies in the build directory */
        public boolean isCurrentResourceGenerated()
        {
            return generated;
        }
    }

    private static final String PLUGIN_ID = "com.ti.ccstudio.project.core"; //$NON-NLS-1$
    private static final String MAKEFILE = "makefile"; //$NON-NLS-1$
    private static final String NL = "\n"; //$NON-NLS-1$
    private static final String QUOTED = "__QUOTED"; //$NON-NLS-1$

    private IProject project;
    private IConfiguration configuration;
    private IProgressMonitor monitor;
    private final Set<String> outputDirectories = new LinkedHashSet<String>();

    private static final class Source
    {
        IFile file;
        String makePath;
        ITool tool;
        String object;
    }

    /** @return the make reference to a variable, e.g. <code>$(C_SRCS)</code> */
    public static String ref(String var)
    {
        return "$(" + var + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return the variable name of a make reference or bare name, e.g. <code>C_SRCS</code> */
    public static String unref(String ref)
    {
        String s = ref.trim();
        return s.startsWith("$(") && s.endsWith(")") ? s.substring(2, s.length() - 1) : s; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void initialize(int buildKind, IConfiguration configuration, IBuilder builder, IProgressMonitor monitor)
    {
        this.configuration = configuration;
        this.monitor = monitor;
        this.project = configuration.getOwner().getProject();
    }

    @Override
    public void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor)
    {
        IConfiguration cfg = info.getDefaultConfiguration();
        initialize(0, cfg, cfg.getBuilder(), monitor);
    }

    /** @return the absolute location of the build directory */
    public IPath getBuildDirectory()
    {
        return project.getLocation().append(configuration.getName());
    }

    @Override
    public IPath getBuildWorkingDir()
    {
        return new Path(configuration.getName());
    }

    @Override
    public String getMakefileName()
    {
        return MAKEFILE;
    }

    @Override
    public boolean isGeneratedResource(IResource resource)
    {
        return project.equals(resource.getProject()) && getBuildWorkingDir().isPrefixOf(resource.getProjectRelativePath());
    }

    @Override
    public void generateDependencies()
    {
        // the compiler writes each source's dependency file (DEPS) in make's form as it compiles
    }

    @Override
    public void regenerateDependencies(boolean force)
    {
    }

    @Override
    public MultiStatus generateMakefiles(IResourceDelta delta) throws CoreException
    {
        return regenerateMakefiles(false);
    }

    @Override
    public MultiStatus regenerateMakefiles() throws CoreException
    {
        return regenerateMakefiles(true);
    }

    /** Writes the makefile and sources options file; unless forced, only those whose content changed. */
    public MultiStatus regenerateMakefiles(boolean force) throws CoreException
    {
        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.OK, "", null); //$NON-NLS-1$
        String[] files = compose(status);
        File buildDir = getBuildDirectory().toFile();
        for (String dir : outputDirectories)
            new File(buildDir, dir).mkdirs();
        write(new File(buildDir, MAKEFILE), files[0], force);
        write(new File(buildDir, OPTFILE_SRCS.toString()), files[1], force);
        return status;
    }

    /** Regenerates an existing makefile that no longer matches the configuration; false if it did so. */
    public boolean validate() throws CoreException
    {
        File buildDir = getBuildDirectory().toFile();
        File makefile = new File(buildDir, MAKEFILE);
        if (!makefile.isFile())
            return true;
        String[] files = compose(new MultiStatus(PLUGIN_ID, IStatus.OK, "", null)); //$NON-NLS-1$
        if (files[0].equals(read(makefile)) && files[1].equals(read(new File(buildDir, OPTFILE_SRCS.toString()))))
            return true;
        regenerateMakefiles(false);
        return false;
    }

    /** Composes under one lock for all generators: {@link #state} belongs to one generation at a time. */
    private String[] compose(MultiStatus status) throws CoreException
    {
        synchronized (CCSMakefileGenerator.class)
        {
            return composeRules(status);
        }
    }

    private String[] composeRules(MultiStatus status) throws CoreException
    {
        outputDirectories.clear();
        ITool[] compilers = CTIProjectCoreUtils.getCompilerTools(configuration.getToolChain());
        ITool targetTool = configuration.calculateTargetTool();
        ITool hexTool = CTIProjectCoreUtils.getHexTool(configuration.getToolChain());
        if (hexTool != null && Boolean.FALSE.equals(optionValue(ProjectCoreUtils.getToolEnableOption(hexTool))))
            hexTool = null;

        Set<String> buildDirs = new LinkedHashSet<String>();
        for (IConfiguration cfg : configuration.getManagedProject().getConfigurations())
            buildDirs.add(cfg.getName());
        buildDirs.add(configuration.getName());
        List<IFile> files = new ArrayList<IFile>();
        project.accept(resource -> {
            if (resource.getType() == IResource.PROJECT)
                return true;
            if (resource.getName().startsWith(".") //$NON-NLS-1$
                || resource.getParent() == project && resource.getType() == IResource.FOLDER && buildDirs.contains(resource.getName())
                || CTIProjectCoreUtils.isExcludedFromBuild(resource, configuration))
                return false;
            if (resource.getType() == IResource.FILE)
                files.add((IFile) resource);
            return true;
        });

        List<Source> sources = new ArrayList<Source>();
        Map<String, List<String>> srcsVariables = new LinkedHashMap<String, List<String>>();
        Set<String> targetInputs = new LinkedHashSet<String>();
        for (IFile file : files)
        {
            String ext = file.getFileExtension();
            if (ext == null || ext.isEmpty())
                continue;
            ITool tool = null;
            for (ITool compiler : compilers)
            {
                if (tool == null && compiler.buildsFileType(ext))
                    tool = compiler;
            }
            if (tool == null && (targetTool == null || !targetTool.buildsFileType(ext)))
                continue;

            IPath location = file.getLocation();
            String makePath = location == null || project.getLocation().isPrefixOf(location)
                ? "../" + file.getProjectRelativePath() : location.toString(); //$NON-NLS-1$
            String variable = ext.toUpperCase().replace('+', 'P').replaceAll("[^A-Z0-9_?]", "_") //$NON-NLS-1$ //$NON-NLS-2$
                + (ext.equals(ext.toLowerCase()) ? "" : "_UPPER") + "_SRCS"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            srcsVariables.computeIfAbsent(variable, k -> new ArrayList<String>()).add(makePath);
            if (tool == null)
            {
                targetInputs.add(variable);
                continue;
            }

            Source source = new Source();
            source.file = file;
            source.makePath = makePath;
            source.tool = tool;
            String objectDir = objectDirectory(tool, file);
            String objectName = file.getProjectRelativePath().removeFileExtension().lastSegment() + "." + objectExtension(tool, ext); //$NON-NLS-1$
            source.object = objectDir.isEmpty() ? objectName : objectDir + "/" + objectName; //$NON-NLS-1$
            if (!objectDir.isEmpty())
                outputDirectories.add(objectDir);
            if (file.getProjectRelativePath().segmentCount() > 1)
                outputDirectories.add(file.getProjectRelativePath().removeLastSegments(1).toString());
            sources.add(source);
        }

        String artifact = (targetTool != null) ? artifactFileName(targetTool) : null;
        String hexOutput = (artifact != null && hexTool != null) ? hexOutputName(hexTool, artifact) : null;

        StringBuilder srcsOpt = new StringBuilder();
        List<String> objects = new ArrayList<String>();
        List<String> dependencyFiles = new ArrayList<String>();
        for (Source source : sources)
        {
            srcsOpt.append(quote(source.makePath)).append(NL);
            objects.add(source.object);
            dependencyFiles.add(dependencyFile(source.object));
        }

        StringBuilder mk = new StringBuilder();
        String hashes = "################################################################################" + NL; //$NON-NLS-1$
        mk.append(hashes).append("# Automatically-generated file. Do not edit!").append(NL).append(hashes).append(NL); //$NON-NLS-1$
        mk.append("RM := rm -f").append(NL).append(NL); //$NON-NLS-1$
        mk.append("GEN_OPTS :=\nGEN_OPTS__FLAG :=\nGEN_HDRS :=\n\n"); //$NON-NLS-1$
        for (Map.Entry<String, List<String>> entry : srcsVariables.entrySet())
            appendVariable(mk, entry.getKey(), entry.getValue());
        appendVariable(mk, "OBJS", objects); //$NON-NLS-1$
        appendVariable(mk, "DEPS", dependencyFiles); //$NON-NLS-1$
        mk.append("-include ").append(ref("DEPS")).append(NL).append(NL); //$NON-NLS-1$ //$NON-NLS-2$
        appendVariable(mk, "ARTIFACT_OUTPUTS", (artifact != null) ? List.of(artifact) : List.of()); //$NON-NLS-1$
        appendVariable(mk, "HEX_OUTPUTS", (hexOutput != null) ? List.of(hexOutput) : List.of()); //$NON-NLS-1$

        String prebuild = expand(configuration.getPrebuildStep());
        String postbuild = expand(configuration.getPostbuildStep());
        mk.append(".PHONY: all clean main-build pre-build post-build").append(NL).append(NL); //$NON-NLS-1$
        mk.append("all:").append(NL); //$NON-NLS-1$
        for (String step : new String[] { prebuild.isEmpty() ? null : "pre", "main", postbuild.isEmpty() ? null : "post" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
            if (step != null)
                mk.append("\t@$(MAKE) --no-print-directory ").append(step).append("-build").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
        }
        mk.append(NL).append("main-build: ").append(ref(artifact != null ? "ARTIFACT_OUTPUTS" : "OBJS")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (hexOutput != null)
            mk.append(' ').append(ref("HEX_OUTPUTS")); //$NON-NLS-1$
        mk.append(NL).append(NL);
        appendStep(mk, "pre-build:", prebuild); //$NON-NLS-1$
        appendStep(mk, "post-build:", postbuild); //$NON-NLS-1$

        for (Source source : sources)
        {
            if (monitor != null && monitor.isCanceled())
                break;
            ITool tool = source.tool;
            state = new State(source.file, source.file.getLocation(), isGeneratedResource(source.file));
            try
            {
                appendRule(mk, makeEscape(source.object), makeEscape(source.makePath) + " $(GEN_OPTS) | $(GEN_HDRS)", "file", "$<", tool, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    commandLine(tool, source.file.getLocation(), source.object, isEmpty(tool.getOutputFlag()) ? "" : "$@", //$NON-NLS-1$ //$NON-NLS-2$
                        new String[] { ref("GEN_OPTS"), "$<" }, status)); //$NON-NLS-1$ //$NON-NLS-2$
            } finally
            {
                state = null;
            }
        }
        if (artifact != null)
        {
            List<String> inputs = new ArrayList<String>();
            StringBuilder prerequisites = new StringBuilder(ref("OBJS")); //$NON-NLS-1$
            inputs.add(ref("OBJS" + QUOTED)); //$NON-NLS-1$
            for (String variable : targetInputs)
            {
                inputs.add(ref(variable + QUOTED));
                prerequisites.append(' ').append(ref(variable));
            }
            appendReferencedArtifacts(prerequisites);
            appendRule(mk, makeEscape(artifact), prerequisites.toString(), "target", "$@", targetTool, //$NON-NLS-1$ //$NON-NLS-2$
                commandLine(targetTool, null, artifact, artifact, inputs.toArray(new String[0]), status));
        }
        if (hexOutput != null)
        {
            appendRule(mk, makeEscape(hexOutput), makeEscape(artifact), "secondary target", "$@", hexTool, //$NON-NLS-1$ //$NON-NLS-2$
                commandLine(hexTool, getBuildDirectory().append(artifact), hexOutput, hexOutput, new String[] { quote(artifact) }, status));
        }

        mk.append("clean:").append(NL); //$NON-NLS-1$
        mk.append("\t-$(RM) ").append(ref("HEX_OUTPUTS" + QUOTED)).append(' ').append(ref("ARTIFACT_OUTPUTS" + QUOTED)).append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mk.append("\t-$(RM) ").append(ref("OBJS" + QUOTED)).append(' ').append(ref("DEPS" + QUOTED)).append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mk.append("\t-$(RM) ").append(quote(OPTFILE_COMPILER.toString())); //$NON-NLS-1$
        for (Source source : sources)
            mk.append(' ').append(quote(source.file.getProjectRelativePath().removeFileExtension() + "_" + OPTFILE_COMPILER)); //$NON-NLS-1$
        mk.append(NL).append("\t-@").append(GnuMakefileGenerator.escapedEcho("Finished clean")); //$NON-NLS-1$ //$NON-NLS-2$
        mk.append("\t-@echo ' '").append(NL); //$NON-NLS-1$
        return new String[] { mk.toString(), srcsOpt.toString() };
    }

    private String commandLine(ITool tool, IPath input, String output, String outputName, String[] inputs, MultiStatus status)
    {
        List<String> flags = new ArrayList<String>();
        try
        {
            String[] toolFlags = tool.getToolCommandFlags(input, getBuildDirectory().append(output));
            for (String flag : (toolFlags != null) ? toolFlags : new String[0])
            {
                String expanded = expand(flag);
                if (!expanded.trim().isEmpty())
                    flags.add(expanded);
            }
            if (state != null)
                flags.add("--preproc_with_compile --preproc_dependency=" + quote(dependencyFile(output))); //$NON-NLS-1$
        } catch (BuildException bx)
        {
            ProjectCorePlugin.log(bx);
            status.add(new Status(IStatus.ERROR, PLUGIN_ID, tool.getName() + ": " + bx.getMessage(), bx)); //$NON-NLS-1$
        }
        return tool.getCommandLineGenerator().generateCommandLineInfo(tool, expand(tool.getToolCommand()),
            flags.toArray(new String[0]), nonNull(tool.getOutputFlag()), nonNull(tool.getOutputPrefix()), outputName, inputs,
            tool.getCommandLinePattern()).getCommandLine();
    }

    /** @return the compiler's dependency file of an object: its path with the extension <code>d</code> */
    private static String dependencyFile(String object)
    {
        return new Path(object).removeFileExtension().addFileExtension("d").toString(); //$NON-NLS-1$
    }

    /** Appends the build artifact, where it exists, of each configuration that the configuration's description references. */
    private void appendReferencedArtifacts(StringBuilder prerequisites)
    {
        for (Map.Entry<String, String> reference : ManagedBuildManager.getDescriptionForConfiguration(configuration).getReferenceInfo().entrySet())
        {
            IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(ResourcesPlugin.getWorkspace().getRoot().getProject(reference.getKey()));
            if (info == null)
                continue;
            IConfiguration referenced = info.getDefaultConfiguration();
            for (IConfiguration cfg : info.getManagedProject().getConfigurations())
            {
                if (cfg.getId().equals(reference.getValue()))
                    referenced = cfg;
            }
            ITool targetTool = referenced.calculateTargetTool();
            if (targetTool == null)
                continue;
            CCSMakefileGenerator generator = new CCSMakefileGenerator();
            generator.initialize(0, referenced, null, null);
            IPath artifact = new Path(generator.artifactFileName(targetTool));
            prerequisites.append(" $(wildcard ").append(makeEscape((artifact.isAbsolute() ? artifact : generator.getBuildDirectory().append(artifact)).toString())).append(')'); //$NON-NLS-1$
        }
    }

    private static void appendRule(StringBuilder mk, String target, String prerequisites, String kind, String macro, ITool tool,
        String commandLine)
    {
        String what = kind.equals("file") ? "" : " " + kind; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mk.append(target).append(": ").append(prerequisites).append(NL); //$NON-NLS-1$
        mk.append("\t@").append(GnuMakefileGenerator.escapedEcho("Building " + kind + ": \"" + macro + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        mk.append("\t@").append(GnuMakefileGenerator.escapedEcho("Invoking: " + tool.getName())); //$NON-NLS-1$ //$NON-NLS-2$
        boolean silent = !BuildVerbosityPolicy.INSTANCE.echoToolCommand();
        for (String line : commandLine.split("\r?\n")) //$NON-NLS-1$
        {
            String text = line.trim();
            if (!text.isEmpty())
                mk.append('\t').append(silent && !text.startsWith("@") ? "@" : "").append(text).append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        mk.append("\t@").append(GnuMakefileGenerator.escapedEcho("Finished building" + what + ": \"" + macro + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        mk.append("\t@echo ' '").append(NL).append(NL); //$NON-NLS-1$
    }

    private static void appendStep(StringBuilder mk, String target, String step)
    {
        mk.append(target).append(NL);
        if (!step.isEmpty())
            mk.append("\t-").append(step).append(NL).append("\t-@echo ' '").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
        mk.append(NL);
    }

    private static void appendVariable(StringBuilder mk, String name, List<String> members)
    {
        mk.append(name).append(" :="); //$NON-NLS-1$
        for (String member : members)
            mk.append(" \\").append(NL).append(makeEscape(member)); //$NON-NLS-1$
        mk.append(NL).append(NL).append(name).append(QUOTED).append(" :="); //$NON-NLS-1$
        for (String member : members)
            mk.append(" \\").append(NL).append(quote(member.replace("$", "$$"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mk.append(NL).append(NL);
    }

    private String objectDirectory(ITool tool, IFile file)
    {
        IOption option = ProjectCoreUtils.getObjDirectoryOption(tool);
        if (option == null)
            return ""; //$NON-NLS-1$
        if (DirectoryOptionApplicabilityCalculator.inAutomaticMode(tool))
            return ProjectCoreUtils.isInProgramCompilationMode(tool) && !ProjectCoreUtils.isFileExemptFromProgramCompilationMode(file)
                ? "" : file.getProjectRelativePath().removeLastSegments(1).toString(); //$NON-NLS-1$
        return relativeToBuildDirectory(stringValue(option));
    }

    private String objectExtension(ITool tool, String inputExtension)
    {
        String ext = stringValue(ProjectCoreUtils.getObjExtensionOption(tool));
        ext = ext.startsWith(".") ? ext.substring(1) : ext; //$NON-NLS-1$
        if (ext.isEmpty())
            ext = nonNull(tool.getOutputExtension(inputExtension)).trim();
        return ext.isEmpty() ? "obj" : ext; //$NON-NLS-1$
    }

    private String artifactFileName(ITool targetTool)
    {
        String name = stringValue(ProjectCoreUtils.getOutputFileOption(targetTool));
        if (!name.isEmpty())
            return relativeToBuildDirectory(name);
        name = expand(configuration.getArtifactName());
        if (name.isEmpty())
            name = project.getName();
        String ext = configuration.getArtifactExtension();
        return isEmpty(ext) ? name : name + "." + ext; //$NON-NLS-1$
    }

    private String hexOutputName(ITool hexTool, String artifact)
    {
        IOutputType outputType = hexTool.getPrimaryOutputType();
        IManagedOutputNameProvider provider = (outputType != null) ? outputType.getNameProvider() : null;
        IPath[] names = ((provider != null) ? provider : new HexOutputNameProvider()).getOutputNames(hexTool,
            new IPath[] { new Path(artifact) });
        if (names == null || names.length == 0 || names[0] == null || names[0].isEmpty())
            return null;
        return relativeToBuildDirectory(CTIProjectCoreUtils.unquote(expand(names[0].toString())));
    }

    private String relativeToBuildDirectory(String name)
    {
        IPath path = new Path(name);
        return path.isAbsolute() && getBuildDirectory().isPrefixOf(path)
            ? path.removeFirstSegments(getBuildDirectory().segmentCount()).setDevice(null).toString() : path.toString();
    }

    private static Object optionValue(IOption option)
    {
        return (option != null) ? option.getValue() : null;
    }

    private String stringValue(IOption option)
    {
        Object value = optionValue(option);
        return (value instanceof String) ? CTIProjectCoreUtils.unquote(expand(((String) value).trim()).trim()) : ""; //$NON-NLS-1$
    }

    private String expand(String text)
    {
        if (text == null || !text.contains("${")) //$NON-NLS-1$
            return nonNull(text);
        String expanded = CTIProjectCoreUtils.expandMacros(text, configuration);
        return (expanded != null) ? expanded : text;
    }

    private static String quote(String s)
    {
        return "\"" + s + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }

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
