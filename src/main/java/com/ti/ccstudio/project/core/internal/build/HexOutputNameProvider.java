package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Resolves output name for the Hex Utility tool.
 */
public class HexOutputNameProvider implements IManagedOutputNameProvider {

    @Override
    public IPath[] getOutputNames(ITool _tool, IPath[] _inputs) {
        // The tool must define an output file option, since its value is read without a null
        // check.
        IOption opt_outputFile  = ProjectCoreUtils.getOutputFileOption(_tool);
        String outputFile       = (String)opt_outputFile.getValue();
        
        // A blank name falls back to the default, which may contain macros.
        if ( (outputFile == null) || (outputFile.trim().isEmpty()) ) {
            outputFile = getDefaultOutputFileName(_tool);
        }
        
        // Macros are expanded for both user-given and default names.
        outputFile = CTIProjectCoreUtils.expandMacros(outputFile, opt_outputFile, _tool);

        return new IPath[]{ Path.fromOSString(outputFile) };
    }
    
    /**
     * Get the default output file name.
     *
     * @param hexTool
     * @return the default name
     */
    public static String getDefaultOutputFileName(
        ITool hexTool
        ) {
        // With no better evidence the result is ${BuildArtifactFileBaseName}.hex.
        String ext = "hex";
        {
            // attempt to determine the hex extension automatically from the tool's options
            
            boolean isHexToolEnabled = false;
            {            
                IOption optEnable = ProjectCoreUtils.getToolEnableOption(hexTool);
                if (optEnable != null) {
                    isHexToolEnabled = (Boolean)optEnable.getValue();
                }
            }
            
            if (isHexToolEnabled) {
                try
                {
                    // OUTPUT_TARGET is read only when the tool has no OUTPUT_FORMAT option;
                    // --ti_txt selects txt and -O binary selects bin.
                    IOption opt_outputFormat = CTIProjectCoreUtils.getOptionByTag(hexTool, "OUTPUT_FORMAT");
                    if (opt_outputFormat != null) {
                        if ("--ti_txt".equals(opt_outputFormat.getEnumCommand((String)opt_outputFormat.getValue()))) {
                            ext = "txt";
                        }
                    } else {
                        IOption opt_outputTarget = CTIProjectCoreUtils.getOptionByTag(hexTool, "OUTPUT_TARGET");
                        if (opt_outputTarget != null) {
                            if ("-O binary".equals(opt_outputTarget.getEnumCommand((String)opt_outputTarget.getValue()))) {
                                ext = "bin";
                            }
                        }
                    }
                } catch (BuildException bx) {
                    /* ignore */
                }
            } else {
                // If the tool isn't enabled, look for an output file name
                //  in the configuration's legacy post-build step.
                IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(hexTool);
                if (configuration != null) {
                    String outputFileName = getLegacyOutputFileName(configuration);
                    // A legacy name is returned verbatim, not joined to the artifact base name.
                    if (outputFileName != null) return outputFileName;
                }
            }
        }
        return "${BuildArtifactFileBaseName}"+"."+ext;
    }
    
    
    /**
     * Attempt to detect whether or not this configuration ultimately outputs
     *  a bin, txt, or hex file from a legacy post-build step.
     *
     * @param configuration - configuration we are trying to determine the extension for
     * @return The filename, or null if not found
     */
    public static String getLegacyOutputFileName(
        IConfiguration configuration
        ) {
        // Stays null when there is no post-build step or no token matches.
        String outputFileName = null;
        String postBuildStep = configuration.getPostbuildStep();

        if(postBuildStep!=null) // Does this project define a post build step using the hex tool?
        {
            // Test for Hex
            //
            if (postBuildStep.contains("CG_TOOL_HEX")
               ||postBuildStep.contains("CG_TOOL_OBJCOPY"))
            {   //search for a quoted token with a '.bin', '.hex' or '.txt' extension
                // Takes the first quoted token, without its quotes, e.g. "out/app.bin" gives
                // out/app.bin.
                Pattern pattern = Pattern.compile("\"([^\"]*\\.(bin|hex|txt))\"");
                Matcher matcher = pattern.matcher(postBuildStep);
                if (matcher.find())
                {
                    outputFileName=matcher.group( 1 );
                }
            } else
            if (postBuildStep.contains("tiobj2bin"))
            {   //search for a '.bin' extension, or ending in bin
                Pattern pattern = Pattern.compile("\"([^\"]*\\.bin)\"");//search for a string ending in .bin, enclosed in ""  
                Matcher matcher = pattern.matcher(postBuildStep);
                if (matcher.find())
                {
                    outputFileName=matcher.group( 1 );
                } else
                {
                    // Requires whitespace on both sides, so a .bin token at the very end of the
                    // step is not found.
                    pattern = Pattern.compile("\\s([^\\s]*\\.bin)\\s"); //search for a string ending in .bin enclosed in spaces
                    matcher = pattern.matcher(postBuildStep);
                    if (matcher.find())
                    {
                        outputFileName=matcher.group( 1 );
                    }
                }
            }
        }
        return outputFileName;
    }

}
