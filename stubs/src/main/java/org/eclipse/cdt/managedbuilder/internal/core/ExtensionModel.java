// Stand-in helper (no CDT counterpart): reads the build definitions, project converters and discovery profiles from the registry.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Elements of <code>org.eclipse.cdt.managedbuilder.core.buildDefinitions</code>:
 * <code>projectType</code> (<code>configuration</code>s holding a <code>toolChain</code>),
 * <code>toolChain</code> (<code>option</code>, <code>tool</code>, <code>builder</code>),
 * <code>tool</code> (<code>option</code> with <code>enumeratedOptionValue</code>/<code>listOptionValue</code>,
 * <code>inputType</code>, <code>outputType</code>), <code>builder</code>; <code>superClass</code>
 * (configuration: <code>parent</code>) resolved across contributions. Also the converters of
 * <code>org.eclipse.cdt.managedbuilder.core.projectConverter</code> (fromId, toId, class) and the
 * <code>scannerInfoCollector</code> of each <code>org.eclipse.cdt.make.core.ScannerConfigurationDiscoveryProfile</code>
 * extension (by its unique or simple id). Read on first use; extensions added later are read when added.
 */
public final class ExtensionModel implements IRegistryEventListener {

    public static final String BUILD_DEFINITIONS = "org.eclipse.cdt.managedbuilder.core.buildDefinitions";
    public static final String PROJECT_CONVERTER = "org.eclipse.cdt.managedbuilder.core.projectConverter";
    public static final String DISCOVERY_PROFILE = "org.eclipse.cdt.make.core.ScannerConfigurationDiscoveryProfile";

    private static ExtensionModel instance;

    private final Map<String, BuildObject> objects = new HashMap<String, BuildObject>();
    private final List<IConfigurationElement> converters = new CopyOnWriteArrayList<IConfigurationElement>();
    private final Map<String, IConfigurationElement> profiles = new HashMap<String, IConfigurationElement>();

    /** @return the model, read on first call */
    public static synchronized ExtensionModel get() {
        if (instance == null) {
            instance = new ExtensionModel();
            IExtensionRegistry registry = RegistryFactory.getRegistry();
            if (registry != null) {
                for (String point : List.of(BUILD_DEFINITIONS, PROJECT_CONVERTER, DISCOVERY_PROFILE)) {
                    IExtensionPoint ep = registry.getExtensionPoint(point);
                    if (ep != null)
                        instance.added(ep.getExtensions());
                    registry.addListener(instance, point);
                }
            }
        }
        return instance;
    }

    <T extends BuildObject> T register(T o) {
        objects.put(o.getClass().getSimpleName() + ':' + o.getId(), o);
        return o;
    }

    @SuppressWarnings("unchecked")
    private synchronized <T extends BuildObject> T find(Class<T> type, String id) {
        return (T) objects.get(type.getSimpleName() + ':' + id);
    }

    @Override
    public synchronized void added(IExtension[] extensions) {
        for (IExtension ext : extensions) {
            String point = ext.getExtensionPointUniqueIdentifier();
            for (IConfigurationElement el : ext.getConfigurationElements()) {
                String n = el.getName();
                if (PROJECT_CONVERTER.equals(point) && el.getAttribute("fromId") != null)
                    converters.add(el);
                else if (DISCOVERY_PROFILE.equals(point) && "scannerInfoCollector".equals(n)) {
                    profiles.put(ext.getUniqueIdentifier(), el);
                    profiles.putIfAbsent(ext.getSimpleIdentifier(), el);
                } else if (BUILD_DEFINITIONS.equals(point) && "projectType".equals(n))
                    register(new ProjectType(el, this));
                else if (BUILD_DEFINITIONS.equals(point) && "toolChain".equals(n))
                    register(new ToolChain(null, el, this));
                else if (BUILD_DEFINITIONS.equals(point) && "tool".equals(n))
                    register(new Tool(null, el, this));
                else if (BUILD_DEFINITIONS.equals(point) && "builder".equals(n))
                    register(new Builder(null, el));
            }
        }
        for (BuildObject o : objects.values()) {
            BuildObject s = o.superClassId == null ? null : objects.get(o.getClass().getSimpleName() + ':' + o.superClassId);
            if (o instanceof Configuration)
                ((Configuration) o).setParent((Configuration) s);
            else if (o instanceof ToolChain)
                ((ToolChain) o).setSuperClass((ToolChain) s);
            else if (o instanceof Tool)
                ((Tool) o).setSuperClass((Tool) s);
            else if (o instanceof Builder)
                ((Builder) o).setSuperClass((Builder) s);
            else if (o instanceof Option)
                ((Option) o).setSuperClass((Option) s);
            else if (o instanceof Tool.InputType)
                ((Tool.InputType) o).superClass = (Tool.InputType) s;
            else if (o instanceof Tool.OutputType)
                ((Tool.OutputType) o).superClass = (Tool.OutputType) s;
        }
        for (BuildObject o : objects.values())
            if (o instanceof Option)
                ((Option) o).resolveDefault();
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

    public ProjectType getProjectType(String id) {
        return find(ProjectType.class, id);
    }

    public Configuration getConfiguration(String id) {
        return find(Configuration.class, id);
    }

    public ToolChain getToolChain(String id) {
        return find(ToolChain.class, id);
    }

    public Tool getTool(String id) {
        return find(Tool.class, id);
    }

    public Builder getBuilder(String id) {
        return find(Builder.class, id);
    }

    public Option getOption(String id) {
        return find(Option.class, id);
    }

    public List<IConfigurationElement> getConverters() {
        return converters;
    }

    /** @return the <code>scannerInfoCollector</code> element of the profile, or <code>null</code> */
    public synchronized IConfigurationElement getProfileCollector(String profileId) {
        return profileId == null ? null : profiles.get(profileId);
    }
}
