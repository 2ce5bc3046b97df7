// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.Tool (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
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

/** A tool: command, command line pattern and generator, input and output types (inherited when it has none), options. */
public class Tool extends HoldsOptions implements ITool {

    /** An input type (<code>sources</code>, <code>buildVariable</code>, ...). */
    public static class InputType extends BuildObject implements IInputType {
        InputType superClass;

        InputType(IConfigurationElement el) {
            super(el.getAttribute("id"), el.getAttribute("name"), true);
            read(el);
        }

        @Override
        public BuildObject getSuperObject() {
            return superClass;
        }
    }

    /** An output type (<code>outputs</code>, <code>outputPrefix</code>, <code>nameProvider</code>, <code>primaryOutput</code>, ...). */
    public static class OutputType extends BuildObject implements IOutputType {
        OutputType superClass;
        private IManagedOutputNameProvider nameProvider;

        OutputType(IConfigurationElement el) {
            super(el.getAttribute("id"), el.getAttribute("name"), true);
            read(el);
        }

        @Override
        public BuildObject getSuperObject() {
            return superClass;
        }

        @Override
        public synchronized IManagedOutputNameProvider getNameProvider() {
            try {
                if (nameProvider == null)
                    nameProvider = (IManagedOutputNameProvider) createExecutable("nameProvider");
            } catch (CoreException e) {
                ManagedBuildManager.log(e);
            }
            return nameProvider;
        }
    }

    /** The default command line pattern. */
    public static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG}${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}";

    private IBuildObject parent;
    private Tool superClass;
    private final List<InputType> inputTypes = new ArrayList<InputType>();
    private final List<OutputType> outputTypes = new ArrayList<OutputType>();
    private IManagedCommandLineGenerator generator;

    public Tool(IBuildObject parent, Tool superClass, String id, String name, boolean isExtensionElement) {
        super(id, name, isExtensionElement);
        this.parent = parent;
        this.superClass = superClass;
    }

    Tool(IBuildObject parent, IConfigurationElement el, ExtensionModel model) {
        this(parent, null, el.getAttribute("id"), el.getAttribute("name"), true);
        read(el);
        for (IConfigurationElement c : el.getChildren("option"))
            addOption(model.register(new Option(this, c)));
        for (IConfigurationElement c : el.getChildren("inputType"))
            inputTypes.add(model.register(new InputType(c)));
        for (IConfigurationElement c : el.getChildren("outputType"))
            outputTypes.add(model.register(new OutputType(c)));
    }

    @Override
    public BuildObject getSuperObject() {
        return superClass;
    }

    void setSuperClass(Tool s) {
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

    /** @return the configuration of its tool chain or resource configuration, or <code>null</code> */
    public IConfiguration getConfiguration() {
        return parent instanceof IToolChain ? ((IToolChain) parent).getParent()
                : parent instanceof IResourceInfo ? ((IResourceInfo) parent).getParent() : null;
    }

    @Override
    public synchronized IManagedCommandLineGenerator getCommandLineGenerator() {
        try {
            if (generator == null)
                generator = (IManagedCommandLineGenerator) createExecutable("commandLineGenerator");
        } catch (CoreException e) {
            ManagedBuildManager.log(e);
        }
        if (generator == null)
            generator = new ManagedCommandLineGenerator();
        return generator;
    }

    @Override
    public String getToolCommand() {
        return getAttribute("command", "");
    }

    @Override
    public String getCommandLinePattern() {
        return getAttribute("commandLinePattern", DEFAULT_PATTERN);
    }

    @Override
    public String getOutputFlag() {
        return getAttribute("outputFlag", "");
    }

    @Override
    public String getOutputPrefix() {
        OutputType ot = (OutputType) getPrimaryOutputType();
        return getAttribute("outputPrefix", ot == null ? "" : ot.getAttribute("outputPrefix", ""));
    }

    private List<InputType> inputs() {
        return inputTypes.isEmpty() && superClass != null ? superClass.inputs() : inputTypes;
    }

    private List<OutputType> outputs() {
        return outputTypes.isEmpty() && superClass != null ? superClass.outputs() : outputTypes;
    }

    @Override
    public boolean buildsFileType(String extension) {
        for (InputType it : inputs())
            if (extension != null && List.of(it.getAttribute("sources", "").split("\\s*,\\s*")).contains(extension))
                return true;
        return false;
    }

    @Override
    public IOutputType getPrimaryOutputType() {
        for (OutputType ot : outputs())
            if ("true".equals(ot.getAttribute("primaryOutput", null)))
                return ot;
        return outputs().isEmpty() ? null : outputs().get(0);
    }

    @Override
    public String getOutputExtension(String inputExtension) {
        OutputType ot = (OutputType) getPrimaryOutputType();
        return ot == null || !buildsFileType(inputExtension) ? null : ot.getAttribute("outputs", "").split("\\s*,\\s*")[0];
    }

    @Override
    public String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) {
        return getToolCommandFlags(inputFileLocation, outputFileLocation, null, BuildMacroProvider.getDefault());
    }

    /**
     * The flags of the options in order: boolean → command (false: commandFalse), enumerated → the
     * value's command, string → command + value, list → command + entry for each entry
     * (<code>${value}</code> in a command is replaced instead); empty ones, and those whose applicability
     * calculator leaves them out of the command line, left out. References are
     * resolved by the substitutor, by default in the tool's configuration, unknown ones kept.
     */
    public String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation,
            SupplierBasedCdtVariableSubstitutor macroSubstitutor, IMacroContextInfoProvider provider) {
        SupplierBasedCdtVariableSubstitutor sub = macroSubstitutor != null ? macroSubstitutor
                : BuildMacroProvider.getDefault().createSubstitutor(getConfiguration());
        List<String> flags = new ArrayList<String>();
        for (IOption o : getOptions()) {
            IOptionApplicability applicability = o.getApplicabilityCalculator();
            if (applicability != null && !applicability.isOptionUsedInCommandLine(getConfiguration(), this, o))
                continue;
            try {
                // Each flag is built only from command, commandFalse or the enumerated value's
                // command; this stub never consults an option's own command generator, which CDT
                // uses in place of those when an option defines one.
                int type = o.getValueType();
                Object value = o.getValue();
                List<String> values = new ArrayList<String>();
                if (type == IOption.BOOLEAN)
                    values.add(Boolean.TRUE.equals(value) ? o.getCommand() : o.getCommandFalse());
                else if (type == IOption.ENUMERATED)
                    values.add(o.getEnumCommand((String) value));
                else if (type == IOption.STRING)
                    values.add(value.toString().isEmpty() ? "" : command(o.getCommand(), value.toString()));
                else
                    for (Object entry : (List<?>) value)
                        if (!entry.toString().isEmpty())
                            values.add(command(o.getCommand(), entry.toString()));
                for (String v : values)
                    if (!v.isEmpty())
                        flags.add(resolve(v, sub));
            } catch (BuildException e) {
                // This stub declares no BuildException: a failing option is logged and skipped and
                // the remaining options still give flags, whereas the CDT method declares that it
                // throws BuildException.
                ManagedBuildManager.log(e);
            }
        }
        return flags.toArray(new String[flags.size()]);
    }

    private static String command(String command, String value) {
        return command.contains("${value}") ? command.replace("${value}", value) : command + value;
    }

    private static String resolve(String s, SupplierBasedCdtVariableSubstitutor sub) {
        try {
            return CdtVariableResolver.resolveToString(s, sub);
        } catch (CdtVariableException e) {
            return s;
        }
    }
}
