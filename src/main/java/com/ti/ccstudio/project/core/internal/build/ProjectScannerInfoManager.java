/*
 * Keeps, for each Eclipse project, the include paths and predefined macros that CDT's
 * discovered-path interface reports, taken from the TI compiler's argument files and from running
 * the compiler with --preproc_macros. A singleton manager listens to project state events and, on
 * load, active configuration change and pre-build, calls update on a lazily created per-project
 * record. update does the work only when it runs inside that project's own UpdateJob; from any
 * other thread it schedules that job, which runs CDT's scanner config builder for the project and
 * its loaded referencing projects. Args-file timestamps, the last compiler command line and the
 * symbols file timestamp act as cache keys, so the compiler runs again only when one of them
 * changes. A reindex flag builds up across updates and is cleared when read.
 */
package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.ProjectCoreTracing;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.IGenericDelegate;
import com.ti.common.project.core.internal.build.IScannerInfoContributor;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.core.scannerconfig.ICfgScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.build.core.scannerconfig.ScannerConfigBuilder;
import org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.envvar.IEnvironmentVariableManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.internal.core.scannerconfig.util.SymbolEntry;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Eager singleton whose constructor registers it with ProjectStateMonitor, so the registry follows
 * project load and unload events from class initialisation onward.
 */
public class ProjectScannerInfoManager extends AProjectStateAdapter
{
    /**
     * One job per ProjectScannerInfo, created in its constructor, so
     * Job.getJobManager().currentJob() can tell whether update is running inside its own project's
     * job.
     */
    private static class UpdateJob extends WorkspaceJob
    {
        private final IProject project;

        public UpdateJob(IProject project)
        {
            super(ProjectCoreMessages.projectScannerInfoManager_task_refreshing);
            this.project = project;

            // The workspace build rule keeps this job from running at the same time as other jobs
            // that hold a conflicting rule, such as a workspace build.
            setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
        }

        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor)
            throws CoreException
        {
            // Total work is one unit for the project plus one per referencing project, matching
            // the SubProgressMonitor(monitor, 1) handed out below; for example, a project
            // referenced by two others gets 3 units, and an unloaded referencer just leaves its
            // unit unused.
            monitor.beginTask(ProjectCoreMessages.projectScannerInfoManager_task_refreshing, project
                .getReferencingProjects().length + 1);

            try {
                // When the project itself is not loaded nothing runs, and its referencing projects
                // are skipped as well.
                if (ProjectStateMonitor.INSTANCE.isLoaded(project)) {
                    invokeScannerConfigBuilder(project, new SubProgressMonitor(monitor, 1));

                    // Each loaded referencing project gets its own builder run and its own unit of
                    // progress.
                    for (IProject referencingProject : project.getReferencingProjects())
                        if (ProjectStateMonitor.INSTANCE.isLoaded(referencingProject))
                            invokeScannerConfigBuilder(referencingProject, new SubProgressMonitor(monitor, 1));
                }

            } finally {
                // In a finally block so the progress task is closed even if the builder throws.
                monitor.done();
            }

            // Always reports OK, because builder CoreExceptions are logged per context inside
            // invokeScannerConfigBuilder rather than passed back to the job.
            return Status.OK_STATUS;
        }

        /**
         * Runs CDT's ScannerConfigBuilder for the active configuration, but only for info-map
         * contexts whose resource info is the configuration's root folder info; every other
         * context just advances progress by one, so all infoMap.size() units are used up. An empty
         * map begins no task and does nothing.
         */
        @SuppressWarnings("restriction")
        private static void invokeScannerConfigBuilder(IProject project, IProgressMonitor monitor)
        {
            IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
            ICfgScannerConfigBuilderInfo2Set info = CfgScannerConfigProfileManager
                .getCfgScannerConfigBuildInfo(configuration);

            Map<CfgInfoContext, IScannerConfigBuilderInfo2> infoMap = info.getInfoMap();
            if (!infoMap.isEmpty()) {
                monitor.beginTask(
                    NLS.bind(ProjectCoreMessages.projectScannerInfoManager_task_invokingBuilder, project.getName()),
                    infoMap.size());

                // The build environment is computed once per project and shared by every context's
                // builder run.
                Properties env = calcEnvironment(configuration);

                for (Map.Entry<CfgInfoContext, IScannerConfigBuilderInfo2> entry : infoMap.entrySet()) {
                    CfgInfoContext c = entry.getKey();
                    IScannerConfigBuilderInfo2 buildInfo = entry.getValue();

                    // Only the root folder of the configuration is processed.
                    if (c.getResourceInfo() == configuration.getRootFolderInfo())
                        try {
                            // A CoreException from one context is logged and the loop continues
                            // with the remaining contexts.
                            ScannerConfigBuilder.build(c, buildInfo, 0, env,
                                new SubProgressMonitor(monitor, 1));

                        } catch (CoreException e) {
                            ProjectCorePlugin.log(e);
                        }
                    else
                        monitor.worked(1);
                }
            }
        }

        /**
         * Copies the configuration's CDT build environment variables into a Properties object for
         * the builder; null variables or names are skipped, and a null value is stored as an empty
         * string because Properties, being a Hashtable, rejects null values.
         */
        private static Properties calcEnvironment(IConfiguration cfg)
        {
            Properties envProps = new Properties();
            ICConfigurationDescription cfgDes = ManagedBuildManager.getDescriptionForConfiguration(cfg);
            IEnvironmentVariableManager mngr = CCorePlugin.getDefault().getBuildEnvironmentManager();
            IEnvironmentVariable[] vars = mngr.getVariables(cfgDes, true);
            for (int i = 0; i < vars.length; i++) {
                if (vars[i] != null && vars[i].getName() != null) {
                    String value = vars[i].getValue();
                    envProps.setProperty(vars[i].getName(), value == null ? "" //$NON-NLS-1$
                        : value);
                }
            }
            return envProps;
        }

    }

    /**
     * Drains a process stream into memory on its own thread, so a child process cannot block on a
     * full pipe while the caller waits in waitFor.
     */
    private static class StreamReader extends Thread
    {
        private BufferedInputStream is;
        private ByteArrayOutputStream os;

        public StreamReader(InputStream is)
        {
            this.is = new BufferedInputStream(is);
            os = new ByteArrayOutputStream(2048);
        }

        @Override
        public void run()
        {
            int c;
            try {
                byte[] b = new byte[2048];
                // Reads 2048-byte chunks until end of stream (-1); an IOException ends the loop
                // quietly and keeps whatever was already read.
                while ((c = is.read(b)) != -1)
                    os.write(b, 0, c);

            } catch (IOException e) {
                // Ignore
            }
        }

        /**
         * Decodes the collected bytes with the platform default charset; call it after join so the
         * thread has finished writing.
         */
        public String getResult()
        {
            return os.toString();
        }

    }

    /**
     * Per-project scanner data handed to CDT; includePaths and symbols are cleared and refilled on
     * every update, while the lastLoaded fields keep the results of the last args-file parse and
     * compiler run so unchanged inputs can be reused.
     */
    public static class ProjectScannerInfo implements IDiscoveredPathManager.IPerProjectDiscoveredPathInfo
    {
        private final IProject project;
        private final UpdateJob updateJob;

        private final List<IPath> includePaths;
        private final Map<String, String> symbols;

        /**
         * Maps each args file named by the compiler's command-file option to the lastModified
         * value seen at the last check; haveTrackedArgsFilesChanged compares against it and
         * replaces it.
         */
        private final Map<File, Long> trackedArgsFiles;

        // A couple of caches to avoid invoking the compiler every time.
        private List<IPath> lastLoadedIncludePaths;
        /**
         * Null means no symbols from the compiler are cached, so loadSymbols copies nothing from
         * it into the output map.
         */
        private Map<String, String> lastLoadedSymbols; // Maps macro name to its value.
        /**
         * The command text used for the last compiler run; any difference in the newly generated
         * text forces a rerun.
         */
        private String lastSymbolsCommandLine;
        /**
         * lastModified of the symbols file when it was last parsed; the file is parsed again only
         * if this value differs.
         */
        private long lastSymbolsOutputFileTimestamp;

        /**
         * Set while update runs on the job thread, so a further call to update made from the job
         * during that run returns at once without work.
         */
        private boolean isCurrentlyUpdating;
        /**
         * True when loaded data changed; update ORs new results into it, so the flag stays set
         * until reindexNeeded() reads it.
         */
        private boolean reindexNeeded;

        private ProjectScannerInfo(IProject project)
        {
            includePaths = new LinkedList<IPath>();
            symbols = new LinkedHashMap<String, String>();
            trackedArgsFiles = new HashMap<File, Long>();

            this.project = project;
            updateJob = new UpdateJob(project);
        }

        public IProject getProject()
        {
            return project;
        }

        /**
         * Read-and-clear: returns true once per batch of changes, and a second call returns false
         * until another update sets the flag again.
         */
        public boolean reindexNeeded()
        {
            boolean isNeeded = reindexNeeded;
            reindexNeeded = false;
            return isNeeded;
        }

        /*
         * @see IPerProjectDiscoveredPathInfo#setIncludeMap(LinkedHashMap)
         */
        public void setIncludeMap(LinkedHashMap<String, Boolean> map)
        {
            // Not implemented.
        }

        /*
         * @see IPerProjectDiscoveredPathInfo#getIncludeMap()
         */
        public LinkedHashMap<String, Boolean> getIncludeMap()
        {
            // Built from the synchronized array snapshot, in list order, with every path mapped to
            // Boolean.FALSE.
            LinkedHashMap<String, Boolean> includeMap = new LinkedHashMap<String, Boolean>();

            for (IPath includePath : getIncludePaths())
                includeMap.put(includePath.toString(), Boolean.FALSE);

            return includeMap;
        }

        /**
         * Synchronized on this record, the same lock updateIncludePaths holds while it clears and
         * refills the list, so callers never copy a half-built list.
         */
        public synchronized IPath[] getIncludePaths()
        {
            return includePaths.toArray(new IPath[includePaths.size()]);
        }

        /*
         * @see IPerProjectDiscoveredPathInfo#setSymbolMap(LinkedHashMap)
         */
        public void setSymbolMap(LinkedHashMap<String, SymbolEntry> map)
        {
            // Not implemented.
        }

        /*
         * @see IPerProjectDiscoveredPathInfo#getSymbolMap()
         */
        public synchronized LinkedHashMap<String, SymbolEntry> getSymbolMap()
        {
            // Wraps each name/value pair in a SymbolEntry with the flag set to true, keeping the
            // insertion order of the symbols map.
            LinkedHashMap<String, SymbolEntry> symbols = new LinkedHashMap<String, SymbolEntry>();
            for (Map.Entry<String, String> e : getSymbols().entrySet())
                symbols.put(e.getKey(), new SymbolEntry(e.getKey(), e.getValue(), true));

            return symbols;
        }

        /**
         * Returns the backing map itself, which updateSymbols clears and refills on each update.
         */
        public Map<String, String> getSymbols()
        {
            return symbols;
        }

        /*
         * @see IPerProjectDiscoveredPathInfo#getSerializable()
         */
        @SuppressWarnings("restriction")
        public IDiscoveredPathManager.IDiscoveredScannerInfoSerializable getSerializable()
        {
            return null;
        }

        public void update()
        {
            // disable() sets this static flag, which stops updates for every project at once.
            if (isDisabled)
                return;

            // The loaders run only inside this project's own update job; any other caller just
            // schedules that job.
            if (Job.getJobManager().currentJob() == updateJob) {
                if (!isCurrentlyUpdating) {
                    isCurrentlyUpdating = true;

                    try {
                        if (ProjectStateMonitor.INSTANCE.isLoaded(project)) {
                            IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
                            if (configuration != null) {
                                // Computed once and passed to both loaders, because
                                // haveTrackedArgsFilesChanged stores the new timestamps, so a
                                // second call would return false and the symbols loader would miss
                                // the change.
                                boolean haveTrackedArgsFilesChanged = haveTrackedArgsFilesChanged(configuration);
                                // The update call comes before the || so it always runs; written
                                // the other way round, short-circuit evaluation would skip it once
                                // the flag was already true.
                                reindexNeeded = updateIncludePaths(configuration, haveTrackedArgsFilesChanged)
                                    || reindexNeeded;
                                reindexNeeded = updateSymbols(configuration, haveTrackedArgsFilesChanged)
                                    || reindexNeeded;
                            }
                        }

                    } finally {
                        // Reset in finally so an exception does not block every later update for
                        // this project.
                        isCurrentlyUpdating = false;
                    }
                }

            } else {
                updateJob.schedule();
            }
        }

        /**
         * Clears the list, adds the args-file include paths (fresh or cached), then appends paths
         * from each generic delegate's contributor in delegate order, skipping delegates without
         * one. The result is true if the loader or any contributor reported a change, and the
         * contributor call sits before the || so every contributor runs.
         */
        private synchronized boolean updateIncludePaths(IConfiguration configuration,
            boolean haveTrackedArgsFilesChanged)
        {
            includePaths.clear();
            boolean reindexNeeded = loadIncludePaths(project, configuration, haveTrackedArgsFilesChanged, includePaths);
            for (IGenericDelegate delegate : CommonProjectCorePlugin.getDefault().getGenericDelegates()) {
                IScannerInfoContributor contributor = delegate.getScannerInfoContributor();
                if (contributor == null)
                    continue;

                reindexNeeded = contributor.collectIncludePaths(project, includePaths) || reindexNeeded;
            }

            return reindexNeeded;
        }

        /**
         * Only TI toolchains are handled. Args files are parsed again only when they changed;
         * otherwise the cached list is reused. For example, with unchanged files no file is read,
         * the cached paths are copied out and false is returned.
         */
        private boolean loadIncludePaths(IProject project, IConfiguration configuration,
            boolean haveTrackedArgsFilesChanged, List<IPath> out_includePaths)
        {
            if (CTIProjectCoreUtils.getToolChain(configuration) != ICommonTypes.ToolChain.TI)
                return false;

            boolean reindexNeeded = false;
            try {
                if (haveTrackedArgsFilesChanged) {
                    // Cleared before the checks below, so an early return for a missing compiler
                    // tool or include option leaves no cached paths, and later updates add none
                    // until the args files change again.
                    lastLoadedIncludePaths = null;

                    ITool compilerTool = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
                    if (compilerTool == null)
                        return false;

                    IOption includePathOption = ProjectCoreUtils.getIncludePathOption(compilerTool);
                    if (includePathOption == null)
                        return false;

                    if (ProjectCoreTracing.TRACE__SCANNER_INFO_CALLS)
                        ProjectCoreTracing.trace("Loading include-paths: {0} [{1}]", //$NON-NLS-1$
                            new Object[] { project.getName(), configuration.getName() });

                    lastLoadedIncludePaths = new LinkedList<IPath>();
                    reindexNeeded = true;

                    for (File argFile : trackedArgsFiles.keySet()) {
                        BufferedReader r = null;
                        try {
                            r = new BufferedReader(new FileReader(argFile));

                            String line = r.readLine();
                            while (line != null) {
                                // Lines are trimmed, and blank lines or lines starting with '#'
                                // are treated as comments and skipped.
                                line = line.trim();

                                // Skip comments.
                                if ((line.length() != 0) && !line.startsWith("#")) //$NON-NLS-1$
                                {
                                    // Each line is parsed on its own against the compiler tool;
                                    // every include-path option value found is unquoted and added
                                    // as a Path, in file and line order.
                                    ToolArgumentParser parser = new ToolArgumentParser(line, compilerTool);

                                    // A parse failure drops only the rest of that line; paths
                                    // already added from it stay, and a failure opening or reading
                                    // a file skips the rest of that file.
                                    try {
                                        for (ToolArgumentParser.Arg arg : parser.findArguments(includePathOption,
                                            compilerTool))
                                            lastLoadedIncludePaths.add(new Path(CTIProjectCoreUtils.unquote(arg
                                                .getValue())));

                                    } catch (Exception e) {
                                        // Do nothing; move on to next line.
                                    }
                                }

                                line = r.readLine();
                            }

                        } catch (Exception e) {
                            // Do nothing; move on to next args file.
                        } finally {
                            // Closed in finally so every args file is released even when reading
                            // fails partway.
                            if (r != null)
                                try {
                                    r.close();
                                } catch (IOException e) {
                                    // Ignore
                                }
                        }
                    }
                }
            } catch (Exception x) {
                // Any other failure is logged, and whatever the cache holds at that point is still
                // copied out below.
                ProjectCorePlugin.log(x);
            }

            // Copies the cache into the output whether it was just built or kept from an earlier
            // update.
            if (lastLoadedIncludePaths != null)
                out_includePaths.addAll(lastLoadedIncludePaths);

            return reindexNeeded;
        }

        /**
         * Clears the map, loads compiler macros, then puts two fixed entries. Because they are put
         * after the load, they replace any same-named value from the compiler, and contributors
         * run last so they can add or overwrite entries too. Returns true if the loader or any
         * contributor reported a change.
         */
        private synchronized boolean updateSymbols(IConfiguration configuration, boolean haveTrackedArgsFilesChanged)
        {
            symbols.clear();
            boolean reindexNeeded = loadSymbols(project, configuration, haveTrackedArgsFilesChanged, symbols);

            symbols.put("__va_argref(_type)", "1"); //$NON-NLS-1$ //$NON-NLS-2$

            symbols.put("_assert(a, b)", "1"); //$NON-NLS-1$ //$NON-NLS-2$

            for (IGenericDelegate delegate : CommonProjectCorePlugin.getDefault().getGenericDelegates()) {
                IScannerInfoContributor contributor = delegate.getScannerInfoContributor();
                if (contributor == null)
                    continue;

                reindexNeeded = contributor.collectSymbols(project, symbols) || reindexNeeded;
            }

            return reindexNeeded;
        }

        /**
         * Only TI toolchains are handled. The compiler is rerun when the generated command text
         * differs from the last one or the args files changed, and its output file is parsed only
         * when its timestamp moved.
         */
        private boolean loadSymbols(IProject project, IConfiguration configuration,
            boolean haveTrackedArgsFilesChanged, Map<String, String> out_symbols)
        {
            if (CTIProjectCoreUtils.getToolChain(configuration) != ICommonTypes.ToolChain.TI)
                return false;

            // Preprocessor macros discovery for TI toolchain is currently done using the command
            // below:
            // <toolpath> <compiler options> --preproc_macros=<symbolsOutputFilePath>
            // <input file - can be any valid source file>
            //
            // Upon successful completion of this command, preprocessor macro definitions will be
            // saved to <symbolsOutputFilePath>.

            IPath metadataDirPath = project.getWorkingLocation("com.ti.ccstudio.project.core").append( //$NON-NLS-1$
                configuration.getName());
            // The output goes to symbols.txt inside the project's plugin working location, in a
            // folder named after the configuration.
            IPath outputFilePath = metadataDirPath.append(SYMBOLS_OUTPUT_FILE_NAME);
            String commandLine = generatePreprocessorCommand(configuration, outputFilePath);
            if (commandLine == null)
                return false;

            // On the first call lastSymbolsCommandLine is null, so equals returns false and the
            // command counts as changed, which forces the first compiler run.
            boolean hasCommandChanged = !commandLine.equals(lastSymbolsCommandLine);
            boolean reindexNeeded = false;

            try {
                if (hasCommandChanged || haveTrackedArgsFilesChanged) {
                    // Stored before the run, so a failed run is not retried until the command text
                    // or the args files change.
                    lastSymbolsCommandLine = commandLine;
                    lastLoadedSymbols = null;

                    String[] command = ToolArgumentParser.tokenizeCommandForJavaExec(commandLine);
                    if (ProjectCoreTracing.TRACE__SCANNER_INFO_CALLS)
                        ProjectCoreTracing.trace("Loading built-in symbols for ''{0}'' [{1}]: {2}", //$NON-NLS-1$
                            new Object[] { project.getName(), configuration.getName(), Arrays.toString(command) });

                    // The compiler runs in the build directory; if that folder is created here,
                    // the project is refreshed one level deep so the workspace sees it.
                    File workingDir = CTIProjectCoreUtils.getBuildDirectory(configuration).toFile();
                    if (!workingDir.exists()) {
                        workingDir.mkdirs();
                        project.refreshLocal(IResource.DEPTH_ONE, null);
                    }

                    // The compiler writes the symbols file into this folder, so it must exist
                    // before the run.
                    File metadataDir = metadataDirPath.toFile();
                    if (!metadataDir.exists())
                        metadataDir.mkdirs();

                    // A null environment array makes the child process inherit the JVM's
                    // environment.
                    Process proc = Runtime.getRuntime().exec(command, null, workingDir);

                    // Standard output is closed at once and not read; only standard error is
                    // drained, on a separate thread, while this thread waits for the process.
                    proc.getInputStream().close();
                    StreamReader sr_err = new StreamReader(proc.getErrorStream());

                    try {
                        sr_err.start();
                        // An interrupt while waiting is ignored, and the code goes on to check the
                        // output file anyway.
                        proc.waitFor();
                        sr_err.join();

                    } catch (InterruptedException e) {
                        // Ignore.
                    }

                    File outputFile = outputFilePath.toFile();
                    // The file is parsed only if it exists and its timestamp differs from the last
                    // parse; otherwise lastLoadedSymbols stays null from above and no compiler
                    // symbols are copied out.
                    if (outputFile.isFile() && outputFile.lastModified() != lastSymbolsOutputFileTimestamp) {
                        lastLoadedSymbols = new LinkedHashMap<String, String>();
                        lastSymbolsOutputFileTimestamp = outputFile.lastModified();
                        reindexNeeded = true;

                        BufferedReader in = null;
                        try {
                            in = new BufferedReader(new FileReader(outputFile));

                            String line = in.readLine();
                            while (line != null) {
                                // Only lines starting with #define are used; all other output
                                // lines are ignored.
                                if (line.startsWith("#define")) { //$NON-NLS-1$
                                    // Grammar:
                                    // "#define" spaces MACRO_NAME spaces VALUE spaces "//"
                                    // <COMMENTS>
                                    //
                                    // Value and comments are optional.
                                    String[] tokens = line.split("\\s", 3); //$NON-NLS-1$

                                    if (tokens.length >= 2) {
                                        String name = tokens[1];
                                        String value = "1"; //$NON-NLS-1$

                                        if (tokens.length == 3) {
                                            value = tokens[2];

                                            int i_comment = value.indexOf("//"); //$NON-NLS-1$
                                            if (i_comment == -1)
                                                i_comment = value.indexOf("/*"); //$NON-NLS-1$

                                            if (i_comment != -1)
                                                value = value.substring(0, i_comment).trim();
                                        }

                                        // A repeated name overwrites the earlier value, while
                                        // LinkedHashMap keeps the position of its first insertion.
                                        lastLoadedSymbols.put(name, value);
                                    }
                                }

                                line = in.readLine();
                            }

                        } finally {
                            // Closed in finally; an IOException from close reaches the outer catch
                            // and is logged.
                            if (in != null)
                                in.close();
                        }

                    } else {
                        String error = sr_err.getResult();
                        // (?s) lets '.' match line breaks, so "ERROR:" or "error:" anywhere in
                        // multi-line stderr gets the output logged; other stderr text is dropped.
                        if (error.matches("(?s).*(ERROR|error):.*")) //$NON-NLS-1$
                            ProjectCorePlugin.log(NLS.bind(
                                ProjectCoreMessages.projectScannerInfoManager_error_loadingSymbols, error), null);
                    }
                }
            } catch (Exception x) {
                // Logged, and whatever lastLoadedSymbols holds at this point is still copied out
                // below.
                ProjectCorePlugin.log(x);
            }

            if (lastLoadedSymbols != null)
                out_symbols.putAll(lastLoadedSymbols);

            return reindexNeeded;
        }

        /**
         * Returns null when the ISA family is unknown, the codegen version is missing or not TI,
         * no tool descriptor or compiler tool is found, or any step throws. Otherwise it builds
         * the compiler's flags with macros left as references, appends the output option, lays out
         * the line with the tool's own command-line pattern, expands macros, and appends the
         * bundled input file.
         */
        private static String generatePreprocessorCommand(IConfiguration configuration, IPath symbolsOutputFilePath)
        {
            ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);
            if (isaFamily == null)
                return null;

            Version toolVersion = ProjectCoreUtils.getCodegenVersion(configuration, true, true);

            if (toolVersion != null && toolVersion.toolChain == ICommonTypes.ToolChain.TI) {
                // <compiler options> --preproc_macros=<symbolFile output filename>
                // <input file>

                CodegenToolDescriptor toolDescriptor = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily,
                    toolVersion);
                if (toolDescriptor == null)
                    return null;

                ITool compilerTool = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
                if (compilerTool == null)
                    return null;

                try {
                    List<String> flagList = new LinkedList<String>();

                    // Cast to CDT's internal Tool class to reach getToolCommandFlags, which takes
                    // the custom substitutor below.
                    Tool theTool = (Tool) compilerTool;
                    // Macros are kept as references rather than resolved.
                    String[] flags = theTool.getToolCommandFlags(null, null, new SupplierBasedCdtVariableSubstitutor(
                        null, null, null)
                    {
                        @Override
                        public String resolveToString(String macroName)
                            throws CdtVariableException
                        {
                            return CTIProjectCoreUtils.createMacroRef(macroName, false);
                        }

                        @Override
                        public String[] resolveToStringList(String macroName)
                            throws CdtVariableException
                        {
                            return new String[] { CTIProjectCoreUtils.createMacroRef(macroName, false) };
                        }
                    }, BuildMacroProvider.getDefault());

                    // The tool's own flags come first, and the output option is appended last so
                    // it follows every project option.
                    flagList.addAll(Arrays.asList(flags));
                    // The output path is wrapped in double quotes so spaces in it stay part of a
                    // single argument.
                    flagList.add("--preproc_macros=\"" + symbolsOutputFilePath + '"'); //$NON-NLS-1$

                    IManagedCommandLineGenerator clg = compilerTool.getCommandLineGenerator();

                    // Null is passed for the output flag, output prefix, output name and inputs,
                    // so the generated line holds only the command and the flags from the list
                    // above.
                    IManagedCommandLineInfo mcli = clg.generateCommandLineInfo(compilerTool,
                        compilerTool.getToolCommand(), flagList.toArray(new String[flagList.size()]), null, null, null,
                        null, compilerTool.getCommandLinePattern());

                    String commandLine = mcli.getCommandLine();

                    // The macro references left in place by the substitutor are resolved here in
                    // one step, against the compiler tool's own configuration.
                    commandLine = CTIProjectCoreUtils.expandMacros(commandLine,
                        CTIProjectCoreUtils.getConfiguration(compilerTool));

                    // Add file for parser to process.
                    URL inputFileURL = FileLocator.toFileURL(ProjectCorePlugin.getDefault().getBundle()
                        .getEntry("resources/scannerInfoCollector/main.c")); //$NON-NLS-1$

                    // FileLocator.toFileURL gives a file-system URL for the bundle entry; its path
                    // goes through Path for OS-independent separators and is quoted before being
                    // appended as the input file.
                    commandLine += ' '
                        + CTIProjectCoreUtils.quote(Path.fromOSString(inputFileURL.getPath()).toString());

                    return commandLine;
                } catch (Exception x) {
                    ProjectCorePlugin.log(x);
                }
            }

            return null;
        }

        /**
         * Reads the command-file option's list, expands macros, resolves relative entries against
         * the build directory and records each file's lastModified, which is 0 for a missing file.
         * It reports a change if any file is new, has a different timestamp, or the count differs.
         * Example: tracked {a:100, b:200} and now only a:100 gives no timestamp change, but sizes
         * 1 versus 2 report a change. Returns false, leaving the tracked map as is, when there is
         * no compiler tool or option.
         */
        private boolean haveTrackedArgsFilesChanged(IConfiguration configuration)
        {
            ITool compilerTool = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
            if (compilerTool == null)
                return false;

            IOption cmdFileOption = ProjectCoreUtils.getCmdFileOption(compilerTool);
            if (cmdFileOption == null)
                return false;

            // The option's list is copied into a new list before macro expansion.
            @SuppressWarnings("unchecked")
            List<String> value = new LinkedList<String>((List<String>) cmdFileOption.getValue());
            value = CTIProjectCoreUtils.expandMacros(value, cmdFileOption, compilerTool);

            Map<File, Long> argsFiles = new HashMap<File, Long>();
            boolean haveChanged = false;

            for (String valueEntry : value) {
                IPath argsFilePath = Path.fromOSString(CTIProjectCoreUtils.unquote(valueEntry));
                if (!argsFilePath.isAbsolute())
                    argsFilePath = CTIProjectCoreUtils.getBuildDirectory(configuration).append(argsFilePath);

                File argsFile = argsFilePath.toFile();
                Long timestamp = argsFile.lastModified();

                // Once a change is found the rest of the comparisons are skipped, but every file
                // is still recorded in argsFiles.
                if (!haveChanged) {
                    Long trackedTimestamp = trackedArgsFiles.get(argsFile);
                    if (trackedTimestamp == null || !trackedTimestamp.equals(timestamp))
                        haveChanged = true;
                }

                argsFiles.put(argsFile, timestamp);
            }

            haveChanged = haveChanged || (argsFiles.size() != trackedArgsFiles.size());
            // The tracked map is replaced only when a change was found, so it always matches the
            // files seen at the last reported change.
            if (haveChanged) {
                trackedArgsFiles.clear();
                trackedArgsFiles.putAll(argsFiles);
            }

            return haveChanged;
        }

    }

    /** Preprocessor symbols output filename, relative to project build metadata directory. */
    private static final String SYMBOLS_OUTPUT_FILE_NAME = "symbols.txt"; //$NON-NLS-1$

    /**
     * Created at class initialisation; the private constructor below registers it as a
     * project-state listener at that point.
     */
    public static final ProjectScannerInfoManager INSTANCE = new ProjectScannerInfoManager();

    /**
     * Static and only ever set to true in this code, by disable(); update checks it in every
     * per-project record.
     */
    private static boolean isDisabled = false;

    /**
     * Guarded by the manager's lock through the synchronized methods below.
     */
    private final Map<IProject, ProjectScannerInfo> registry;

    public static void disable()
    {
        isDisabled = true;
    }

    private ProjectScannerInfoManager()
    {
        registry = new HashMap<IProject, ProjectScannerInfo>();
        ProjectStateMonitor.INSTANCE.addListener(this);
    }

    /**
     * Creates the record on first request; synchronized so concurrent callers for the same project
     * get the same instance and thus the same update job.
     */
    public synchronized ProjectScannerInfo getProjectScannerInfo(IProject project)
    {
        ProjectScannerInfo info = registry.get(project);

        if (info == null)
            registry.put(project, info = new ProjectScannerInfo(project));

        return info;
    }

    @Override
    public synchronized void onProjectUnloaded(IProject project)
        throws CoreException
    {
        // Dropping the record discards its caches and tracked args files, so the next load builds
        // a new record that reruns the compiler and reparses the args files.
        registry.remove(project);
    }

    /**
     * Project load, active configuration change and pre-build all lead to the same update, which
     * schedules the project's job unless it is already running inside it.
     */
    @Override
    public void onProjectLoaded(ICProjectDescription project)
        throws CoreException
    {
        updateProjectScannerInfo(project.getProject());
    }

    @Override
    public void onActiveConfigurationChanged(ICProjectDescription project,
        ICConfigurationDescription newActiveConfiguration, ICConfigurationDescription previousActiveConfiguration)
        throws CoreException
    {
        updateProjectScannerInfo(project.getProject());
    }

    @Override
    public void onProjectBuild_Pre(ICProjectDescription project, int buildKind)
        throws CoreException
    {
        updateProjectScannerInfo(project.getProject());
    }

    /**
     * Going through getProjectScannerInfo creates the record if it is missing, so an event for an
     * unregistered project still triggers an update.
     */
    private void updateProjectScannerInfo(IProject project)
    {
        getProjectScannerInfo(project).update();
    }
}
