// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.Tool: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.internal.macros.IMacroContextInfoProvider;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;

/**
 * A tool: command, command line pattern and generator, input and output types, options.
 */
public class Tool extends HoldsOptions implements ITool {

    /** The default command line pattern. */
    public static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG}${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}"; //$NON-NLS-1$

    private IBuildObject parent;
    private Tool superClass;
    private final List<InputType> inputTypes = new ArrayList<InputType>();
    private final List<OutputType> outputTypes = new ArrayList<OutputType>();
    private IManagedCommandLineGenerator commandLineGenerator;

    public Tool(IBuildObject parent, Tool superClass, String id, String name, boolean isExtensionElement) {
        super(id, name, isExtensionElement);
        this.parent = parent;
        this.superClass = superClass;
    }

    /** Reads a build definitions' tool element (options, input and output types). */
    public Tool(IBuildObject parent, IConfigurationElement el, ExtensionModel model) {
        this(parent, null, el.getAttribute("id"), el.getAttribute("name"), true); //$NON-NLS-1$ //$NON-NLS-2$
        readAttributes(el);
        for (IConfigurationElement c : el.getChildren()) {
            String n = c.getName();
            if ("option".equals(n)) //$NON-NLS-1$
                addOption(model.register(new Option(this, c)));
            else if ("inputType".equals(n)) //$NON-NLS-1$
                inputTypes.add(model.register(new InputType(this, c)));
            else if ("outputType".equals(n)) //$NON-NLS-1$
                outputTypes.add(model.register(new OutputType(this, c)));
        }
    }

    @Override
    protected BuildObject getSuperObject() {
        return superClass;
    }

    public void setSuperClass(Tool s) {
        superClass = s;
    }

    @Override
    public ITool getSuperClass() {
        return superClass;
    }

    @Override
    public IBuildObject getParent() {
        return parent;
    }

    public void setParent(IBuildObject parent) {
        this.parent = parent;
    }

    /** @return the configuration the tool belongs to, or <code>null</code> */
    public IConfiguration getConfiguration() {
        if (parent instanceof IToolChain)
            return ((IToolChain) parent).getParent();
        if (parent instanceof IResourceInfo)
            return ((IResourceInfo) parent).getParent();
        return null;
    }

    @Override
    public synchronized IManagedCommandLineGenerator getCommandLineGenerator() {
        if (commandLineGenerator == null) {
            try {
                Object o = createExecutable("commandLineGenerator"); //$NON-NLS-1$
                if (o instanceof IManagedCommandLineGenerator)
                    commandLineGenerator = (IManagedCommandLineGenerator) o;
            } catch (CoreException e) {
                ManagedBuildManager.log(e);
            }
            if (commandLineGenerator == null)
                commandLineGenerator = ManagedCommandLineGenerator.getCommandLineGenerator();
        }
        return commandLineGenerator;
    }

    @Override
    public String getToolCommand() {
        String c = getAttribute("command"); //$NON-NLS-1$
        return c == null ? "" : c; //$NON-NLS-1$
    }

    @Override
    public void setToolCommand(String command) {
        setAttribute("command", command); //$NON-NLS-1$
    }

    @Override
    public String getCommandLinePattern() {
        String p = getAttribute("commandLinePattern"); //$NON-NLS-1$
        return p == null || p.length() == 0 ? DEFAULT_PATTERN : p;
    }

    @Override
    public String getOutputFlag() {
        String f = getAttribute("outputFlag"); //$NON-NLS-1$
        return f == null ? "" : f; //$NON-NLS-1$
    }

    @Override
    public String getOutputPrefix() {
        String p = getAttribute("outputPrefix"); //$NON-NLS-1$
        if (p != null)
            return p;
        IOutputType ot = getPrimaryOutputType();
        return ot == null ? "" : ot.getOutputPrefix(); //$NON-NLS-1$
    }

    @Override
    public IInputType[] getInputTypes() {
        if (inputTypes.isEmpty() && superClass != null)
            return superClass.getInputTypes();
        return inputTypes.toArray(new IInputType[inputTypes.size()]);
    }

    @Override
    public IOutputType[] getOutputTypes() {
        if (outputTypes.isEmpty() && superClass != null)
            return superClass.getOutputTypes();
        return outputTypes.toArray(new IOutputType[outputTypes.size()]);
    }

    List<InputType> getOwnInputTypes() {
        return inputTypes;
    }

    List<OutputType> getOwnOutputTypes() {
        return outputTypes;
    }

    @Override
    public IOutputType getOutputTypeById(String id) {
        for (IOutputType ot : getOutputTypes())
            for (IOutputType a = ot; a != null; a = a.getSuperClass())
                if (a.getId().equals(id))
                    return ot;
        return null;
    }

    @Override
    public IOutputType getPrimaryOutputType() {
        IOutputType[] ots = getOutputTypes();
        for (IOutputType ot : ots)
            if (ot.getPrimaryOutput())
                return ot;
        return ots.length == 0 ? null : ots[0];
    }

    @Override
    public String[] getAllInputExtensions() {
        Set<String> exts = new LinkedHashSet<String>();
        for (IInputType it : getInputTypes())
            for (String e : it.getSourceExtensions(this))
                exts.add(e);
        return exts.toArray(new String[exts.size()]);
    }

    @Override
    public String[] getPrimaryInputExtensions() {
        for (IInputType it : getInputTypes())
            if (it.getPrimaryInput())
                return it.getSourceExtensions(this);
        return getAllInputExtensions();
    }

    @Override
    public boolean buildsFileType(String extension) {
        if (extension == null)
            return false;
        for (String e : getAllInputExtensions())
            if (e.equals(extension))
                return true;
        return false;
    }

    @Override
    public String[] getAllOutputExtensions() {
        Set<String> exts = new LinkedHashSet<String>();
        for (IOutputType ot : getOutputTypes())
            for (String e : ot.getOutputExtensions())
                exts.add(e);
        return exts.toArray(new String[exts.size()]);
    }

    @Override
    public boolean producesFileType(String extension) {
        for (String e : getAllOutputExtensions())
            if (e.equals(extension))
                return true;
        return false;
    }

    @Override
    public String getOutputExtension(String inputExtension) {
        if (!buildsFileType(inputExtension))
            return null;
        IOutputType ot = getPrimaryOutputType();
        if (ot == null)
            return null;
        String[] exts = ot.getOutputExtensions();
        return exts.length == 0 ? "" : exts[0]; //$NON-NLS-1$
    }

    @Override
    public String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) throws BuildException {
        return getToolCommandFlags(inputFileLocation, outputFileLocation, null, BuildMacroProvider.getDefault());
    }

    /**
     * Makes the flags from the option values: a boolean gives its command (or its false command), an
     * enumerated one the command of its value, a string one <code>command + value</code>, a list one
     * <code>command + entry</code> for each entry (<code>${value}</code> in a command is replaced by
     * the value instead). Build variable references are resolved by the substitutor (by default the
     * tool's configuration context, unknown references kept as they are).
     */
    public String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation,
            SupplierBasedCdtVariableSubstitutor macroSubstitutor, IMacroContextInfoProvider provider) {
        SupplierBasedCdtVariableSubstitutor sub = macroSubstitutor != null ? macroSubstitutor
                : BuildMacroProvider.getDefault().createSubstitutor(getConfiguration());
        List<String> flags = new ArrayList<String>();
        for (IOption o : getOptions()) {
            int type;
            try {
                type = o.getValueType();
            } catch (BuildException e) {
                continue;
            }
            Object value = o.getValue();
            String cmd = o.getCommand();
            try {
                switch (type) {
                case IOption.BOOLEAN: {
                    String c = Boolean.TRUE.equals(value) ? cmd : o.getCommandFalse();
                    if (c.length() > 0)
                        flags.add(resolve(c, sub));
                    break;
                }
                case IOption.ENUMERATED: {
                    String c = o.getEnumCommand((String) value);
                    if (c.length() > 0)
                        flags.add(resolve(c, sub));
                    break;
                }
                case IOption.STRING: {
                    String v = (String) value;
                    if (v != null && v.length() > 0)
                        flags.add(resolve(evaluateCommand(cmd, v), sub));
                    break;
                }
                default: {
                    @SuppressWarnings("unchecked")
                    List<String> list = (List<String>) value;
                    for (String entry : list) {
                        if (entry == null || entry.length() == 0)
                            continue;
                        for (String v : resolveList(entry, sub))
                            if (v.length() > 0)
                                flags.add(evaluateCommand(resolve(cmd, sub), v));
                    }
                }
                }
            } catch (BuildException e) {
                ManagedBuildManager.log(e);
            }
        }
        return flags.toArray(new String[flags.size()]);
    }

    private static String evaluateCommand(String command, String value) {
        if (command == null)
            return value;
        if (command.contains("${value}")) //$NON-NLS-1$
            return command.replace("${value}", value); //$NON-NLS-1$
        return command + value;
    }

    private static String resolve(String s, SupplierBasedCdtVariableSubstitutor sub) {
        try {
            return CdtVariableResolver.resolveToString(s, sub);
        } catch (CdtVariableException e) {
            return s;
        }
    }

    private static String[] resolveList(String s, SupplierBasedCdtVariableSubstitutor sub) {
        try {
            return CdtVariableResolver.resolveToStringList(s, sub);
        } catch (CdtVariableException e) {
            return new String[] { s };
        }
    }

    /** @return the comma (or semicolon) separated entries of a list attribute */
    static String[] split(String s) {
        if (s == null || s.trim().length() == 0)
            return new String[0];
        List<String> l = new ArrayList<String>();
        for (String p : s.split("[,;]")) //$NON-NLS-1$
            if (p.trim().length() > 0)
                l.add(p.trim());
        return l.toArray(new String[l.size()]);
    }
}
