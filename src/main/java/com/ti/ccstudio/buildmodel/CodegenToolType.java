package com.ti.ccstudio.buildmodel;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.tools.AToolType;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

/**
 * The codegen tools of one tool chain for one ISA family: executable, version, artifact extensions, tools to create.
 */
public class CodegenToolType extends AToolType {

    /** The version a tool prints, e.g. "v21.6.1.LTS". */
    private static final Pattern VERSION = Pattern.compile("\\bv(\\d+\\.\\d+(\\.\\d+)?(\\.[A-Za-z]\\w*)?)"); //$NON-NLS-1$

    private static final Set<CodegenToolType> instances = Set.of(
            new CodegenToolType(ISAFamily.getInstance("MSP430"), ICommonTypes.ToolChain.TI, "cl430", "out", "lib")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    private final ISAFamily isaFamily;
    private final ICommonTypes.ToolChain toolChain;
    private final String compiler;
    private final String executableExtension;
    private final String staticLibraryExtension;

    private CodegenToolType(ISAFamily isaFamily, ICommonTypes.ToolChain toolChain, String compiler,
            String executableExtension, String staticLibraryExtension) {
        this.isaFamily = isaFamily;
        this.toolChain = toolChain;
        this.compiler = compiler;
        this.executableExtension = executableExtension;
        this.staticLibraryExtension = staticLibraryExtension;
    }

    /** @return the type of that family and tool chain, or null if there is none. */
    public static CodegenToolType getInstance(ISAFamily isaFamily, ICommonTypes.ToolChain toolChain) {
        for (CodegenToolType type : instances) {
            if (type.isaFamily == isaFamily && type.toolChain == toolChain) {
                return type;
            }
        }
        return null;
    }

    /** @return all types. */
    public static Set<CodegenToolType> getInstances() {
        return instances;
    }

    /** @return the ISA family. */
    public ISAFamily getISAFamily() {
        return isaFamily;
    }

    /** @return the tool chain. */
    public ICommonTypes.ToolChain getToolChain() {
        return toolChain;
    }

    /** @return the static library extension, e.g. "lib". */
    public String getDefaultStaticLibraryExtension() {
        return staticLibraryExtension;
    }

    /** @return the executable extension, e.g. "out". */
    public String getDefaultExecutableExtension() {
        return executableExtension;
    }

    /** @return the build-definition tool tags a configuration gets: one compiler and one linker/librarian, null ones left out. */
    public String[] getApplicableToolTags(String compilerTag, String linkerTag) {
        return java.util.stream.Stream.of(compilerTag, linkerTag).filter(t -> t != null).toArray(String[]::new);
    }

    /** Runs <code>bin/&lt;compiler&gt; --version</code> in the directory; null if it holds no tool of this type. */
    @Override
    public Version getToolVersion(IPath toolDirectory) {
        File executable = toolDirectory.append("bin").append(compiler).toFile(); //$NON-NLS-1$
        if (!executable.canExecute()) {
            return null;
        }
        try {
            Process process = new ProcessBuilder(executable.getPath(), "--version").redirectErrorStream(true).start(); //$NON-NLS-1$
            String output = new String(process.getInputStream().readAllBytes());
            if (!process.waitFor(20, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return null;
            }
            Matcher m = VERSION.matcher(output);
            Version version = m.find() ? Version.parse((toolChain == ICommonTypes.ToolChain.GNU ? "GNU_" : "") + m.group(1)) : null; //$NON-NLS-1$ //$NON-NLS-2$
            return version != null && version.toolChain == toolChain ? version : null;
        } catch (Exception x) {
            return null;
        }
    }

    @Override
    public String toString() {
        return isaFamily + "/" + toolChain; //$NON-NLS-1$
    }
}
