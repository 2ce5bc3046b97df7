package com.ti.common.project.core.internal;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.initializer.CCSConfigurationInitializer;
import com.ti.common.project.core.internal.build.IBuildDelegate;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Entry point of the common project core: the delegates and option tags contributed through the
 * extension points this plug-in declares, and the configuration initializer of a configuration.
 * <ul>
 * <li><code>com.ti.ccstudio.project.core.genericDelegates</code>: <code>&lt;delegate class="..."/&gt;</code>
 * implementing {@link IGenericDelegate};</li>
 * <li><code>com.ti.ccstudio.project.core.buildDelegates</code>: <code>&lt;delegate class="..."/&gt;</code>
 * implementing {@link IBuildDelegate};</li>
 * <li><code>com.ti.ccstudio.project.core.optionTags</code>:
 * <code>&lt;optionTag tool="..." command="..." tag="..."/&gt;</code>, the tag of the enumerated value
 * that corresponds to a boolean option's command, for the tools whose option-defining super-class
 * has the id given in <code>tool</code>.</li>
 * </ul>
 * Contributions are read once, in registry order; a delegate that cannot be created is logged and
 * skipped.
 */
public final class CommonProjectCorePlugin {

    /** The id of the plug-in that declares the extension points. */
    public static final String PLUGIN_ID = "com.ti.ccstudio.project.core"; //$NON-NLS-1$

    /** Extension point of the generic delegates. */
    public static final String EXTP__GENERIC_DELEGATES = PLUGIN_ID + ".genericDelegates"; //$NON-NLS-1$

    /** Extension point of the build delegates. */
    public static final String EXTP__BUILD_DELEGATES = PLUGIN_ID + ".buildDelegates"; //$NON-NLS-1$

    /** Extension point of the option tags. */
    public static final String EXTP__OPTION_TAGS = PLUGIN_ID + ".optionTags"; //$NON-NLS-1$

    private static final CommonProjectCorePlugin INSTANCE = new CommonProjectCorePlugin();

    private IGenericDelegate[] genericDelegates;
    private IBuildDelegate[] buildDelegates;
    private Map<String, String> optionTags;

    private CommonProjectCorePlugin() {
    }

    /** @return The only instance. */
    public static CommonProjectCorePlugin getDefault() {
        return INSTANCE;
    }

    /** @return The generic delegates in registry order; empty if none is registered. */
    public synchronized IGenericDelegate[] getGenericDelegates() {
        if (genericDelegates == null) {
            genericDelegates = createDelegates(EXTP__GENERIC_DELEGATES, IGenericDelegate.class)
                    .toArray(new IGenericDelegate[0]);
        }
        return genericDelegates;
    }

    /** @return The build delegates in registry order; empty if none is registered. */
    public synchronized IBuildDelegate[] getBuildDelegates() {
        if (buildDelegates == null) {
            buildDelegates = createDelegates(EXTP__BUILD_DELEGATES, IBuildDelegate.class)
                    .toArray(new IBuildDelegate[0]);
        }
        return buildDelegates;
    }

    /**
     * Gives the initializer that (re-)initializes the given configuration.
     *
     * @return The initializer of the configuration.
     */
    public AConfigurationInitializer getConfigurationInitializer(IConfiguration configuration) {
        ICConfigurationDescription configurationDescription = ManagedBuildManager
                .getDescriptionForConfiguration(configuration);
        return new CCSConfigurationInitializer(configurationDescription);
    }

    /**
     * Gives the tag registered for a tool and an option command.
     *
     * @param toolSuperClassId The id of the tool's option-defining super-class.
     * @return The tag, or <code>null</code> if none is registered.
     */
    public String getOptionTag(String toolSuperClassId, String command) {
        return getOptionTags().get(optionTagKey(toolSuperClassId, command));
    }

    private synchronized Map<String, String> getOptionTags() {
        if (optionTags == null) {
            Map<String, String> tags = new HashMap<String, String>();
            for (IConfigurationElement element : getConfigurationElements(EXTP__OPTION_TAGS)) {
                String tool = element.getAttribute("tool"); //$NON-NLS-1$
                String command = element.getAttribute("command"); //$NON-NLS-1$
                String tag = element.getAttribute("tag"); //$NON-NLS-1$
                if (tool != null && command != null && tag != null) {
                    tags.put(optionTagKey(tool, command), tag);
                }
            }
            optionTags = tags;
        }
        return optionTags;
    }

    private static String optionTagKey(String toolSuperClassId, String command) {
        return toolSuperClassId + '\n' + command;
    }

    private static <T> List<T> createDelegates(String extensionPointId, Class<T> type) {
        List<T> delegates = new ArrayList<T>();
        for (IConfigurationElement element : getConfigurationElements(extensionPointId)) {
            try {
                Object delegate = element.createExecutableExtension("class"); //$NON-NLS-1$
                if (type.isInstance(delegate)) {
                    delegates.add(type.cast(delegate));
                }
            } catch (CoreException cx) {
                ProjectCorePlugin.log(cx);
            }
        }
        return delegates;
    }

    private static IConfigurationElement[] getConfigurationElements(String extensionPointId) {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry == null ? null : registry.getExtensionPoint(extensionPointId);
        if (extensionPoint == null) {
            return new IConfigurationElement[0];
        }
        return extensionPoint.getConfigurationElements();
    }
}
