// Stand-in helper of the CDT stand-in (no CDT counterpart): reads the build definitions, project converters and discovery profiles from the extension registry.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * The build definitions of <code>org.eclipse.cdt.managedbuilder.core.buildDefinitions</code>:
 * elements <code>projectType</code> (with <code>configuration</code> children holding a
 * <code>toolChain</code>), <code>toolChain</code>, <code>tool</code> and <code>builder</code>, at the
 * top or nested (<code>toolChain</code> holds <code>tool</code>, <code>builder</code>,
 * <code>option</code>; <code>tool</code> holds <code>option</code> (with
 * <code>enumeratedOptionValue</code> and <code>listOptionValue</code>), <code>inputType</code>,
 * <code>outputType</code>). Every element may name a <code>superClass</code> by id (a configuration
 * also a <code>parent</code>), resolved across all contributions. Also the converters of
 * <code>org.eclipse.cdt.managedbuilder.core.projectConverter</code> and the discovery profiles of
 * <code>org.eclipse.cdt.make.core.ScannerConfigurationDiscoveryProfile</code>. Read on first use;
 * extensions contributed later are read when they are added to the registry.
 */
public final class ExtensionModel {

    public static final String BUILD_DEFINITIONS = "org.eclipse.cdt.managedbuilder.core.buildDefinitions"; //$NON-NLS-1$
    public static final String PROJECT_CONVERTER = "org.eclipse.cdt.managedbuilder.core.projectConverter"; //$NON-NLS-1$
    public static final String DISCOVERY_PROFILE = "org.eclipse.cdt.make.core.ScannerConfigurationDiscoveryProfile"; //$NON-NLS-1$

    /** A converter: from id, to id and the element naming its class. */
    public static final class Converter {
        public final String fromId;
        public final String toId;
        public final IConfigurationElement element;

        Converter(String fromId, String toId, IConfigurationElement element) {
            this.fromId = fromId;
            this.toId = toId;
            this.element = element;
        }
    }

    private static ExtensionModel instance;

    private final Map<String, ProjectType> projectTypes = new LinkedHashMap<String, ProjectType>();
    private final Map<String, Configuration> configurations = new LinkedHashMap<String, Configuration>();
    private final Map<String, ToolChain> toolChains = new LinkedHashMap<String, ToolChain>();
    private final Map<String, Tool> tools = new LinkedHashMap<String, Tool>();
    private final Map<String, Builder> builders = new LinkedHashMap<String, Builder>();
    private final Map<String, Option> options = new LinkedHashMap<String, Option>();
    private final Map<String, InputType> inputTypes = new LinkedHashMap<String, InputType>();
    private final Map<String, OutputType> outputTypes = new LinkedHashMap<String, OutputType>();
    private final List<Converter> converters = new java.util.concurrent.CopyOnWriteArrayList<Converter>();
    private final java.util.Set<String> loaded = new java.util.HashSet<String>();
    private final Map<String, IConfigurationElement> profiles = new LinkedHashMap<String, IConfigurationElement>();

    /** @return the model, read on first call */
    public static ExtensionModel get() {
        synchronized (ExtensionModel.class) {
            return getLocked();
        }
    }

    private static ExtensionModel getLocked() {
        if (instance == null) {
            ExtensionModel m = new ExtensionModel();
            m.load(RegistryFactory.getRegistry());
            instance = m;
        }
        return instance;
    }

    private ExtensionModel() {
    }

    @SuppressWarnings("unchecked")
    <T extends BuildObject> T register(T o) {
        Map<String, ? super T> map;
        if (o instanceof ProjectType)
            map = (Map<String, ? super T>) (Map<String, ?>) projectTypes;
        else if (o instanceof Configuration)
            map = (Map<String, ? super T>) (Map<String, ?>) configurations;
        else if (o instanceof ToolChain)
            map = (Map<String, ? super T>) (Map<String, ?>) toolChains;
        else if (o instanceof Tool)
            map = (Map<String, ? super T>) (Map<String, ?>) tools;
        else if (o instanceof Builder)
            map = (Map<String, ? super T>) (Map<String, ?>) builders;
        else if (o instanceof Option)
            map = (Map<String, ? super T>) (Map<String, ?>) options;
        else if (o instanceof InputType)
            map = (Map<String, ? super T>) (Map<String, ?>) inputTypes;
        else
            map = (Map<String, ? super T>) (Map<String, ?>) outputTypes;
        if (o.getId() != null)
            map.put(o.getId(), o);
        return o;
    }

    private void load(IExtensionRegistry registry) {
        if (registry == null)
            return;
        IExtensionPoint ep = registry.getExtensionPoint(BUILD_DEFINITIONS);
        if (ep != null)
            for (IExtension ext : ep.getExtensions())
                loadBuildDefinitions(ext);
        resolve();
        ep = registry.getExtensionPoint(PROJECT_CONVERTER);
        if (ep != null)
            for (IExtension ext : ep.getExtensions())
                loadConverters(ext);
        ep = registry.getExtensionPoint(DISCOVERY_PROFILE);
        if (ep != null)
            for (IExtension ext : ep.getExtensions())
                loadProfile(ext);
        // Extensions contributed later (for example build definitions added at run time) are read
        // when they come.
        IRegistryEventListener listener = new IRegistryEventListener() {
            @Override
            public void added(IExtension[] extensions) {
                synchronized (ExtensionModel.class) {
                    boolean definitions = false;
                    for (IExtension ext : extensions) {
                        String point = ext.getExtensionPointUniqueIdentifier();
                        if (BUILD_DEFINITIONS.equals(point)) {
                            loadBuildDefinitions(ext);
                            definitions = true;
                        } else if (PROJECT_CONVERTER.equals(point)) {
                            loadConverters(ext);
                        } else if (DISCOVERY_PROFILE.equals(point)) {
                            loadProfile(ext);
                        }
                    }
                    if (definitions)
                        resolve();
                }
            }

            @Override
            public void removed(IExtension[] extensions) {
            }

            @Override
            public void added(IExtensionPoint[] extensionPoints) {
            }

            @Override
            public void removed(IExtensionPoint[] extensionPoints) {
            }
        };
        registry.addListener(listener, BUILD_DEFINITIONS);
        registry.addListener(listener, PROJECT_CONVERTER);
        registry.addListener(listener, DISCOVERY_PROFILE);
    }

    private void loadBuildDefinitions(IExtension ext) {
        if (!loaded.add(ext.getUniqueIdentifier() + '@' + ext.getContributor().getName() + '@' + System.identityHashCode(ext)))
            return;
        for (IConfigurationElement el : ext.getConfigurationElements()) {
            String n = el.getName();
            if ("projectType".equals(n)) //$NON-NLS-1$
                register(new ProjectType(el, this));
            else if ("toolChain".equals(n)) //$NON-NLS-1$
                register(new ToolChain(null, el, this));
            else if ("tool".equals(n)) //$NON-NLS-1$
                register(new Tool(null, el, this));
            else if ("builder".equals(n)) //$NON-NLS-1$
                register(new Builder(null, el));
        }
    }

    private void loadConverters(IExtension ext) {
        for (IConfigurationElement el : ext.getConfigurationElements())
            if (el.getAttribute("class") != null && el.getAttribute("fromId") != null) //$NON-NLS-1$ //$NON-NLS-2$
                converters.add(new Converter(el.getAttribute("fromId"), el.getAttribute("toId"), el)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void loadProfile(IExtension ext) {
        for (IConfigurationElement el : ext.getConfigurationElements())
            if ("scannerInfoCollector".equals(el.getName())) { //$NON-NLS-1$
                if (ext.getUniqueIdentifier() != null)
                    profiles.put(ext.getUniqueIdentifier(), el);
                if (ext.getSimpleIdentifier() != null && !profiles.containsKey(ext.getSimpleIdentifier()))
                    profiles.put(ext.getSimpleIdentifier(), el);
            }
    }

    private void resolve() {
        for (ProjectType p : projectTypes.values())
            if (p.superClassId != null)
                p.setSuperClass(projectTypes.get(p.superClassId));
        for (Configuration c : configurations.values())
            if (c.superClassId != null)
                c.setParent(configurations.get(c.superClassId));
        for (ToolChain t : toolChains.values())
            if (t.superClassId != null)
                t.setSuperClass(toolChains.get(t.superClassId));
        for (Tool t : tools.values())
            if (t.superClassId != null)
                t.setSuperClass(tools.get(t.superClassId));
        for (Builder b : builders.values())
            if (b.superClassId != null)
                b.setSuperClass(builders.get(b.superClassId));
        for (Option o : options.values())
            if (o.superClassId != null)
                o.setSuperClass(options.get(o.superClassId));
        for (InputType t : inputTypes.values())
            if (t.superClassId != null)
                t.setSuperClass(inputTypes.get(t.superClassId));
        for (OutputType t : outputTypes.values())
            if (t.superClassId != null)
                t.setSuperClass(outputTypes.get(t.superClassId));
        for (Option o : options.values())
            o.resolveDefault();
    }

    public ProjectType getProjectType(String id) {
        synchronized (ExtensionModel.class) {
            return projectTypes.get(id);
        }
    }

    public Collection<ProjectType> getProjectTypes() {
        synchronized (ExtensionModel.class) {
            return new java.util.ArrayList<ProjectType>(projectTypes.values());
        }
    }

    public Configuration getConfiguration(String id) {
        synchronized (ExtensionModel.class) {
            return configurations.get(id);
        }
    }

    public ToolChain getToolChain(String id) {
        synchronized (ExtensionModel.class) {
            return toolChains.get(id);
        }
    }

    public Collection<ToolChain> getToolChains() {
        synchronized (ExtensionModel.class) {
            return new java.util.ArrayList<ToolChain>(toolChains.values());
        }
    }

    public Tool getTool(String id) {
        synchronized (ExtensionModel.class) {
            return tools.get(id);
        }
    }

    public Collection<Tool> getTools() {
        synchronized (ExtensionModel.class) {
            return new java.util.ArrayList<Tool>(tools.values());
        }
    }

    public Builder getBuilder(String id) {
        synchronized (ExtensionModel.class) {
            return builders.get(id);
        }
    }

    public Option getOption(String id) {
        synchronized (ExtensionModel.class) {
            return options.get(id);
        }
    }

    public List<Converter> getConverters() {
        synchronized (ExtensionModel.class) {
            return converters;
        }
    }

    /** @return the <code>scannerInfoCollector</code> element of a discovery profile, or <code>null</code> */
    public IConfigurationElement getProfileCollector(String profileId) {
        synchronized (ExtensionModel.class) {
            return profileId == null ? null : profiles.get(profileId);
        }
    }
}
