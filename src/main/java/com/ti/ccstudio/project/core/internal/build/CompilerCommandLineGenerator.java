package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.options.DirectoryOptionApplicabilityCalculator;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.internal.build.BuildSecurityPolicy;
import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Compiler command line generator.
 */
public class CompilerCommandLineGenerator extends ACommandLineGenerator
{
    // *** Private Members ***
    private IFile inputFile;
    private IPath inputFileLocation;
    private boolean isInputFileGenerated;
    // *** Public Implementation ***
    
    /**
     * Note:  The current resource is taken from the makefile generator state, if any,
     * before the command line is generated.
     * 
     * @see #generateCommandLineInfo(ITool, String, String[], String, String, String, String[], String, IFile, IPath, boolean)
     */
    @Override
    public IManagedCommandLineInfo generateCommandLineInfo(
        ITool _tool,
        String _commandName,
        String[] _flags,
        String _outputFlag,
        String _outputPrefix,
        String _outputName,
        String[] _inputResources,
        String _commandLinePattern
        )
    {
        // Reset first so a file from an earlier call never carries over; with no makefile
        // generator state there is no input file, and the object directory and C++ options are
        // skipped.
        inputFile           = null;
        inputFileLocation   = null;
        isInputFileGenerated = false;
        if (CCSMakefileGenerator.state != null)
        {
            inputFile           = (IFile) CCSMakefileGenerator.state.getCurrentResource();
            inputFileLocation   = CCSMakefileGenerator.state.getCurrentResourceLocation();
            isInputFileGenerated = CCSMakefileGenerator.state.isCurrentResourceGenerated();
        }
        
        return super.generateCommandLineInfo(
            _tool,
            _commandName,
            _flags,
            _outputFlag,
            _outputPrefix,
            _outputName,
            _inputResources,
            _commandLinePattern
            );
    }
    
    /**
     * Implement this extended interface for getting lower-level access into the compiler.
     * 
     * @param _tool
     *  The tool to generate a command line from.
     * @param _commandName
     *  The command name (usually gathered from the tool definition).
     * @param _flags
     *  Flags to pass to the tool (excluding input resources and output arguments).
     * @param _outputFlag
     *  The base of the output flag (to which output name is appended to generate whole output flag).
     * @param _outputPrefix
     *  The output prefix to use ("-o", "--output_file=", etc.).
     * @param _outputName
     *  The name of the output to generate.
     * @param _inputResources
     *  The input resources to process.
     * @param _commandLinePattern
     *  The command pattern for this invocation.
     * @param _inputFile
     *  The eclipse IFile corresponding to this input resource.
     * @param _inputFileLocation
     *  If this file is linked, it's _inputFileLocation can be a URI location different from the IFile.
     *  Otherwise _inputFileLocation is the same as inputFile.
     * @param _isInputFileGenerated
     *  Indicates whether the input resource is generated to a configuration directory or not.
     * @return
     *  An IManagedCommandLineInfo with command-line information generated.
     */
    public final IManagedCommandLineInfo generateCommandLineInfo(
        ITool _tool,
        String _commandName,
        String[] _flags,
        String _outputFlag,
        String _outputPrefix,
        String _outputName,
        String[] _inputResources,
        String _commandLinePattern,
        IFile _inputFile,
        IPath _inputFileLocation,
        boolean _isInputFileGenerated
        )
    {
        // These fields are per-instance state that processFlags and doGenerateCommandLineInfo read
        // during the super call, so calls on one instance must not overlap.
        inputFile           = _inputFile;
        inputFileLocation   = _inputFileLocation;
        isInputFileGenerated = _isInputFileGenerated;
        return super.generateCommandLineInfo(
            _tool,
            _commandName,
            _flags,
            _outputFlag,
            _outputPrefix,
            _outputName,
            _inputResources,
            _commandLinePattern
            );
    }
    
    // *** Protected Implementation ***
    /**
     * @param _flags
     *  The input flags.
     * @param _tool
     * @return the input flags, augmented with any generated flags
     */
    @Override
    protected String[] processFlags(
        String[] _flags,
        ITool _tool
        )
    {
        IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(_tool);
        ICommonTypes.ToolChain toolChain = CTIProjectCoreUtils.getToolChain(configuration);
        // Copied into a LinkedList because Arrays.asList is fixed-size and the insertions below at
        // index 0 and at the end would throw.
        List<String> flags = new LinkedList<String>(Arrays.asList(_flags));
        
        // prepend the -@ command file option
        flags_prependCmdFile(flags, _tool);
        
        // Append the input file opj directory if needed
        if (inputFile != null)
        {
            flags_appendObjDirectory(flags, _tool, inputFile, inputFileLocation, isInputFileGenerated);
            
            // A BuildException from any option stops the remaining ones, while flags already added
            // are kept.
            try
            {
                // if the EXCEPTIONS flag is set and the inputFile is C++,
                //  add the exceptions option's command
                IOption exceptionsOption = CTIProjectCoreUtils.getOptionByTag(_tool, "EXCEPTIONS");
                if (exceptionsOption != null)
                {
                    Boolean enableExeptions = (Boolean) exceptionsOption.getValue();
                    if(enableExeptions
                        &&CommonCorePlugin.isFileOfContentType(inputFile.getName(), "org.eclipse.cdt.core.cxxSource")){
                        flags.add(exceptionsOption.getCommand());
                    }
                }
                
                // if the EXTERN_C_CAN_THROW flag is set and the inputFile is C++,
                //  add the extern C can throw option's command
                IOption externCaThrowOption = CTIProjectCoreUtils.getOptionByTag(_tool, "EXTERN_C_CAN_THROW");
                if (externCaThrowOption != null)
                {
                    Boolean enableExternCCalls = (Boolean) externCaThrowOption.getValue();
                    if(enableExternCCalls
                        &&CommonCorePlugin.isFileOfContentType(inputFile.getName(), "org.eclipse.cdt.core.cxxSource")){
                        flags.add(externCaThrowOption.getCommand());
                    }
                }
                
                IOption frttiOption = CTIProjectCoreUtils.getOptionByTag(_tool, "FRTTI");
                if (frttiOption != null)
                {
                    // An empty command for the chosen value means no RTTI flag is added.
                    String cmd = frttiOption.getCommand((String)frttiOption.getValue());
                    if(!cmd.isEmpty()
                        &&CommonCorePlugin.isFileOfContentType(inputFile.getName(), "org.eclipse.cdt.core.cxxSource")){
                        flags.add(cmd);
                    }
                }
            } catch (BuildException bx)
            {
                ProjectCorePlugin.log(bx);
            }
        }
        
        // Append additional flags.
        String additionalFlags = new CCSConfigurationSettings(CTIProjectCoreUtils.getConfiguration(_tool))
            .get(CCSConfigurationSettings.STG__ADDITIONAL_FLAGS(_tool));
        // The additional flags are added as one string, not split into words.
        if (additionalFlags != null && !additionalFlags.isEmpty())
            flags.add(additionalFlags);
        
        // apply verbosity preference to invocation of the tool.
        List<String> verbosityFlags = BuildVerbosityPolicy.INSTANCE.appendCompilerFlags(toolChain);
        if (verbosityFlags != null)
            flags.addAll(verbosityFlags);
        
        // Append security-policy flags
        List<String> securityFlags = BuildSecurityPolicy.INSTANCE.appendCompilerFlags(toolChain);
        if (securityFlags != null)
            flags.addAll(securityFlags);
        
        // The resulting order is command files, object directory, C++ options, additional flags,
        // verbosity flags and then security flags.
        return flags.toArray(new String[flags.size()]);
    }

    /**
     * @param _inputResources
     *  The input resources.
     * @param _tool
     * @return
     *  The input resources, possibly reordered.
     */
    @Override
    protected String[] processInputResources(
        String[] _inputResources,
        ITool _tool
        )
    {
        List<String> inputResourceList = new LinkedList<String>();

        // Once $< is seen, later plain inputs are dropped, while SRCS variables are still
        // rewritten; inputs before $< are kept.
        boolean inMacroSpecified = false;
        for (String inputResource : _inputResources)
        {
            if (inputResource.equals("$<"))
            {
                // on linux, pass the input macro through the shell
                if ("linux".equals(Platform.getOS())) { //$NON-NLS-1$
                    // On Linux the input macro is passed through a shell echo before quoting, and
                    // on other platforms it is quoted as is.
                    inputResourceList.add(CTIProjectCoreUtils.quote("$(shell echo $<)")); //$NON-NLS-1$
                } else {
                    inputResourceList.add(CTIProjectCoreUtils.quote(inputResource));
                }
                inMacroSpecified = true;
            } else
            if (inputResource.equals(CCSMakefileGenerator.ref("GEN_HDRS"))) {
                // GEN_HDRS becomes the quoted sources variable only in program compilation mode;
                // otherwise it is dropped.
                if (ProjectCoreUtils.isInProgramCompilationMode(_tool)) {
                    inputResourceList.add(CCSMakefileGenerator.ref("S??_SRCS__QUOTED"));
                }
                continue;
            } else
            if (inputResource.equals(CCSMakefileGenerator.ref("GEN_OPTS"))) {
                // add the GEN_OPTS flag variable as the first input
                inputResourceList.add(0, CCSMakefileGenerator.ref("GEN_OPTS__FLAG"));
                // GEN_OPTS is replaced by its flag variable at index 0, so it precedes inputs
                // added earlier.
                continue;
            } else
            if (inputResource.matches("(\\$\\(.*_SRCS\\))|(.*_SRCS)")) {
                inputResourceList.add(CCSMakefileGenerator.ref(CCSMakefileGenerator.unref(inputResource)+"__QUOTED"));
            } else
            if (!inMacroSpecified)
                inputResourceList.add(inputResource);
        }
        
        return inputResourceList.toArray(new String[inputResourceList.size()]);
    }
    
    /**
     * Generate the compiler command line, moving flags and inputs into an options file
     * when the command line is too long.
     * @param _tool
     * @param _flags
     * @param _inputResources
     * @return
     */
    @Override
    protected IManagedCommandLineInfo doGenerateCommandLineInfo(
        ITool _tool,
        String _commandName,
        String[] _flags,
        String _outputFlag,
        String _outputPrefix,
        String _outputName,
        String[] _inputResources,
        String _commandLinePattern
        )
    {
        IManagedCommandLineInfo commandLineInfo = super.doGenerateCommandLineInfo(
            _tool,
            _commandName,
            _flags,
            _outputFlag,
            _outputPrefix,
            _outputName,
            _inputResources,
            _commandLinePattern
            );

        // Without inputs the plain command line is returned without any length check.
        if (_inputResources == null)
            return commandLineInfo;
        
        // compute command length
        IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(_tool);
        IProject project = configuration.getOwner().getProject();
        IPath buildDir = project.getLocation().append(configuration.getName());
        
        // The shared options file name is the default; outside program compilation mode each file
        // gets its own name, e.g. src/main.c becomes src/main_ followed by OPTFILE_COMPILER.
        IPath compilerOptfilePath = CCSMakefileGenerator.OPTFILE_COMPILER;
        // translate compiler options file if needed
        if ( (inputFile != null) && (!ProjectCoreUtils.isInProgramCompilationMode(project)) )
        {
            IPath projectRelativePath = inputFile.getProjectRelativePath();
            // A generated file's path begins with the configuration directory, which is dropped
            // here so the name stays relative to the build directory.
            if (isInputFileGenerated)
                projectRelativePath = projectRelativePath.removeFirstSegments(1);
            compilerOptfilePath = Path.fromOSString(
                projectRelativePath.removeFileExtension().toString()+
                "_"+CCSMakefileGenerator.OPTFILE_COMPILER
                );
            
            IOption tempDirectoryOption = ProjectCoreUtils.getTempDirectoryOption(_tool);
            if (tempDirectoryOption != null)
            {
                String tempDirectoryPathString = (String)tempDirectoryOption.getValue();
                if ( (tempDirectoryPathString != null) && (tempDirectoryPathString.trim().length() != 0) )
                {
                    // resolve the "Temp directory" location now and place the options file there
                    tempDirectoryPathString = ProjectCoreUtils.expandMacros(tempDirectoryPathString, tempDirectoryOption, _tool);
                    // The folder is created now because the options file is only written there
                    // later by the generated commands; a failed mkdirs is not reported.
                    compilerOptfilePath = new Path(tempDirectoryPathString).append(compilerOptfilePath);
                    File compilerOptfileLocation = compilerOptfilePath.removeLastSegments(1).toFile();
                    if (!compilerOptfileLocation.exists()) {
                        compilerOptfileLocation.mkdirs();
                    }
                }
            }
        }
        
        // check the command length against the maximum command length
        int commandLength = commandLineInfo.getCommandLine().length();
        
        // in program compilation mode, include the size of the existing sources options file
        //  as an estimate of the source list length
        if (ProjectCoreUtils.isInProgramCompilationMode(configuration))
        {
            // In program compilation mode the source list is not on the command line, so the size
            // of the existing sources options file stands in for it; before that file exists
            // nothing is added.
            File srcsOptfile = buildDir.append(CCSMakefileGenerator.OPTFILE_SRCS).toFile();
            
            if (srcsOptfile.isFile())
                commandLength += srcsOptfile.length();
        }

        // When too long, the flags and inputs are written to the options file, and the tool is
        // then called with only -@ and that file and an empty input list.
        if (commandLength > getMaxCommandLength())
        {
            StringBuilder sbCmd = new StringBuilder();
            genFlagsToFile(_flags, compilerOptfilePath, sbCmd);
            // append all relevant inputs to the cmd file
            boolean inMacroAppended = false;
            boolean srcsOptfileAppended = false;
            for (String input : _inputResources)
            {
                // The quoted sources variable is replaced by the contents of the sources options
                // file, at most once, and not at all if the $< input was already echoed before it.
                if (CCSMakefileGenerator.unref(input).endsWith("SRCS__QUOTED"))
                {
                    if ( (!inMacroAppended) && (!srcsOptfileAppended) )
                    {
                        // we got around to the _SRCS variable without any input macro appended
                        genCatToFile(CCSMakefileGenerator.OPTFILE_SRCS, compilerOptfilePath, sbCmd);
                        srcsOptfileAppended = true;
                    }
                } else
                {
                    genEchoToFile(input, compilerOptfilePath, sbCmd);
                    if (input.equals(CTIProjectCoreUtils.quote("$<")) || input.equals(CTIProjectCoreUtils.quote("$(shell echo $<)")))
                        inMacroAppended = true;
                }
            }
            // this tool path is the new command with the cmd_file as an input flag instead
            sbCmd.append(_commandName);
            commandLineInfo = super.doGenerateCommandLineInfo(
                _tool,
                sbCmd.toString(),
                (new String[]{"-@"+CTIProjectCoreUtils.quote(compilerOptfilePath.toString())}),
                _outputFlag,
                _outputPrefix,
                _outputName,
                new String[0],
                _commandLinePattern
                );
        }
        return commandLineInfo;
    }
    
    // *** Protected Static Interface ***
    
    protected static void flags_prependCmdFile(
        List<String> _flags,
        ITool _tool
        )
    {
        // No command file option means nothing is prepended.
        IOption cmdFileOption = ProjectCoreUtils.getCmdFileOption(_tool);
        if (cmdFileOption == null) return;
        
        // each command file gets its own option command
        
        List<String> value = (List<String>) cmdFileOption.getValue();
        value = CTIProjectCoreUtils.expandMacros(value, cmdFileOption, _tool);
        StringBuilder sb= new StringBuilder();
        for (String cmdFile : value) {
            // Each command file gets its own option command and a trailing space; all of them form
            // one string at index 0, and an empty list adds nothing.
            sb.append(cmdFileOption.getCommand()+CTIProjectCoreUtils.quote(cmdFile)+" ");
        }
        if (sb.length()!=0) {
            // prepend the command files to the flags list as a single string value
            _flags.add(0, sb.toString());
        }
    }

    /**
     * Adds the object directory flag only in automatic mode, never for non-exempt files in program
     * compilation mode, and never for generated files outside the project.
     */
    protected static void flags_appendObjDirectory(
        List<String> _flags,
        ITool _tool,
        IFile _inputFile,
        IPath _inputFileLocation,
        boolean _isFileGenerated
        )
    {
        if (!DirectoryOptionApplicabilityCalculator.inAutomaticMode(_tool))
            return;
        if (ProjectCoreUtils.isInProgramCompilationMode(_tool) && !ProjectCoreUtils.isFileExemptFromProgramCompilationMode(_inputFile))
            return;
        // The location must be non-null whenever the file is generated, since it is dereferenced
        // here.
        if (_isFileGenerated && _inputFileLocation.isAbsolute() &&
            !_inputFile.getProject().getLocation().isPrefixOf(_inputFileLocation)) {
            return;
        }

        IPath relativePath = _inputFile.getProjectRelativePath().removeLastSegments(1);
        
        // Files at the project root need no object subdirectory.
        if (relativePath.isEmpty())
            return;
        
        if (_isFileGenerated)
        {
            IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(_tool);
            // For generated files the configuration folder is stripped, e.g. Debug/sub/x.c in
            // configuration Debug gives sub; a file directly in Debug gets no flag.
            if (relativePath.segment(0).equals(configuration.getName()))
            {
                relativePath = relativePath.removeFirstSegments(1);
                
                if (relativePath.isEmpty())
                    return;
            }
        }
        
        IOption objDirectoryOption = ProjectCoreUtils.getObjDirectoryOption(_tool);
        if (objDirectoryOption == null)
            return;

        _flags.add(objDirectoryOption.getCommand()+CTIProjectCoreUtils.quote(relativePath.toString()));
    }
    
    

}
