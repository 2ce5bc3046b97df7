package com.ti.ccstudio.buildmodel;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.tools.AToolType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

/**
 * A kind of code generation tool: the tools of one tool chain (TI or GNU) for one ISA family. It
 * knows the tool's executable, how to read an installed tool's version, the artifact extensions
 * and which tools a configuration of the family gets.
 */
public class CodegenToolType extends AToolType {

    /** The version printed by a tool, e.g. "v21.6.1.LTS". */
    private static final Pattern VERSION_PATTERN = Pattern
            .compile("\\bv(\\d+\\.\\d+(?:\\.\\d+)*(?:\\.[A-Za-z]\\w*)?)"); //$NON-NLS-1$

    /** How long a tool may take to print its version. */
    private static final long VERSION_TIMEOUT_SECONDS = 20;

    private static final Set<CodegenToolType> instances;

    static {
        Set<CodegenToolType> types = new LinkedHashSet<CodegenToolType>();
        // MSP430 family, TI tool chain: compiler/linker cl430, executables .out, libraries .lib
        types.add(new CodegenToolType(ISAFamily.getInstance("MSP430"), ICommonTypes.ToolChain.TI, //$NON-NLS-1$
                "cl430", "out", "lib")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        instances = Collections.unmodifiableSet(types);
    }

    private final ISAFamily isaFamily;
    private final ICommonTypes.ToolChain toolChain;
    private final String compilerExecutable;
    private final String executableExtension;
    private final String staticLibraryExtension;

    private CodegenToolType(ISAFamily isaFamily, ICommonTypes.ToolChain toolChain, String compilerExecutable,
            String executableExtension, String staticLibraryExtension) {
        this.isaFamily = isaFamily;
        this.toolChain = toolChain;
        this.compilerExecutable = compilerExecutable;
        this.executableExtension = executableExtension;
        this.staticLibraryExtension = staticLibraryExtension;
    }

    /**
     * Returns the tool type of the given ISA family and tool chain.
     *
     * @param isaFamily the ISA family.
     * @param toolChain the tool chain.
     * @return the type, or null if there is none for that family and chain.
     */
    public static CodegenToolType getInstance(ISAFamily isaFamily, ICommonTypes.ToolChain toolChain) {
        for (CodegenToolType type : instances) {
            if (type.isaFamily == isaFamily && type.toolChain == toolChain) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns all tool types.
     *
     * @return an unmodifiable set.
     */
    public static Set<CodegenToolType> getInstances() {
        return instances;
    }

    /**
     * Returns the ISA family of the tools of this type.
     *
     * @return the family.
     */
    public ISAFamily getISAFamily() {
        return isaFamily;
    }

    /**
     * Returns the tool chain of the tools of this type.
     *
     * @return the tool chain.
     */
    public ICommonTypes.ToolChain getToolChain() {
        return toolChain;
    }

    /**
     * Returns the extension of static libraries built with this type, without the dot.
     *
     * @return e.g. "lib".
     */
    public String getDefaultStaticLibraryExtension() {
        return staticLibraryExtension;
    }

    /**
     * Returns the extension of executables built with this type, without the dot.
     *
     * @return e.g. "out".
     */
    public String getDefaultExecutableExtension() {
        return executableExtension;
    }

    /**
     * Returns the tags of the build-definition tools a configuration gets, each instantiated as
     * <code>com.ti.ccstudio.buildDefinitions.&lt;ISA id&gt;&lt;version suffix&gt;.&lt;tag&gt;</code>.
     * Tools of this type compile with one compiler tool and link or archive with one tool, so the
     * tags are the given compiler and linker (or librarian) tags, in that order; a null tag is left
     * out.
     *
     * @param compilerTag the compiler tag, e.g. "exe.compilerDebug"; may be null.
     * @param linkerTag the linker or librarian tag, e.g. "library.librarianRelease"; may be null.
     * @return the tags, never null.
     */
    public String[] getApplicableToolTags(String compilerTag, String linkerTag) {
        List<String> tags = new ArrayList<String>(2);
        if (compilerTag != null) {
            tags.add(compilerTag);
        }
        if (linkerTag != null) {
            tags.add(linkerTag);
        }
        return tags.toArray(new String[tags.size()]);
    }

    /**
     * Returns the version of the tool of this type installed in the given directory, as the tool
     * prints it when run as <code>bin/&lt;compiler&gt; --version</code>.
     *
     * @param toolDirectory the tool's installation directory.
     * @return the version, or null if the directory holds no tool of this type or it prints none.
     */
    @Override
    public Version getToolVersion(IPath toolDirectory) {
        if (toolDirectory == null) {
            return null;
        }
        File executable = toolDirectory.append("bin").append(compilerExecutable).toFile(); //$NON-NLS-1$
        if (!executable.isFile() || !executable.canExecute()) {
            return null;
        }

        String output;
        try {
            Process process = new ProcessBuilder(executable.getAbsolutePath(), "--version") //$NON-NLS-1$
                    .directory(toolDirectory.toFile())
                    .redirectErrorStream(true)
                    .start();
            process.getOutputStream().close();
            output = readAll(process.getInputStream());
            if (!process.waitFor(VERSION_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return null;
            }
        } catch (IOException x) {
            return null;
        } catch (InterruptedException x) {
            Thread.currentThread().interrupt();
            return null;
        }

        Matcher m = VERSION_PATTERN.matcher(output);
        if (!m.find()) {
            return null;
        }
        String text = m.group(1);
        if (toolChain == ICommonTypes.ToolChain.GNU) {
            text = "GNU_" + text; //$NON-NLS-1$
        }
        Version version = Version.parse(text);
        return version != null && version.toolChain == toolChain ? version : null;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString();
        } finally {
            in.close();
        }
    }

    @Override
    public String toString() {
        return isaFamily + "/" + toolChain; //$NON-NLS-1$
    }
}
