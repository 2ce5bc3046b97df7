/*
 * Gives lazily created, cached access to the objects contributed to the genericDelegates and
 * buildDelegates extension points and to the optionTags table, and creates configuration
 * initializers. Each lazy getter reads the extension registry only on its first call, under the
 * instance lock, and keeps the result for all later calls. Contributions registered after that
 * first read are therefore not seen.
 */
package com.ti.common.project.core.internal;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.initializer.CCSConfigurationInitializer;
import com.ti.common.project.core.internal.build.IBuildDelegate;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/** The delegates and option tags of this plug-in's extension points, read once in registry order. */
public final class CommonProjectCorePlugin {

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

    /** @return The generic delegates; empty if none. */
    public synchronized IGenericDelegate[] getGenericDelegates() {
        // Null means not read yet. An empty array is cached as well, so the registry is read at
        // most once even when nothing is contributed.
        if (genericDelegates == null) {
            genericDelegates = createDelegates("genericDelegates", IGenericDelegate.class) //$NON-NLS-1$
                    .toArray(new IGenericDelegate[0]);
        }
        return genericDelegates;
    }

    /** @return The build delegates; empty if none. */
    public synchronized IBuildDelegate[] getBuildDelegates() {
        if (buildDelegates == null) {
            buildDelegates = createDelegates("buildDelegates", IBuildDelegate.class) //$NON-NLS-1$
                    .toArray(new IBuildDelegate[0]);
        }
        return buildDelegates;
    }

    /** @return The initializer of the configuration. */
    public AConfigurationInitializer getConfigurationInitializer(IConfiguration configuration) {
        // A new initializer is built on each call from the configuration's description; nothing is
        // cached here.
        return new CCSConfigurationInitializer(ManagedBuildManager.getDescriptionForConfiguration(configuration));
    }

    /** @return The tag registered for the command of tools of that option-defining super-class, or <code>null</code>. */
    public synchronized String getOptionTag(String toolSuperClassId, String command) {
        if (optionTags == null) {
            optionTags = new HashMap<>();
            for (IConfigurationElement element : getElements("optionTags")) { //$NON-NLS-1$
                // Keys join the tool super-class id and the command with a newline, so tool "a"
                // with command "b" is stored under "a\nb". A later element with the same pair
                // replaces the tag of an earlier one.
                optionTags.put(element.getAttribute("tool") + '\n' + element.getAttribute("command"), //$NON-NLS-1$ //$NON-NLS-2$
                        element.getAttribute("tag")); //$NON-NLS-1$
            }
        }
        // The lookup builds the same newline-joined key; an unknown pair gives null.
        return optionTags.get(toolSuperClassId + '\n' + command);
    }

    private static <T> List<T> createDelegates(String extensionPoint, Class<T> type) {
        List<T> delegates = new ArrayList<>();
        for (IConfigurationElement element : getElements(extensionPoint)) {
            try {
                // A contribution whose class cannot be created or does not implement the type is
                // logged and skipped, so one bad contribution does not empty the list.
                delegates.add(type.cast(element.createExecutableExtension("class"))); //$NON-NLS-1$
            } catch (CoreException | ClassCastException x) {
                ProjectCorePlugin.log(x);
            }
        }
        return delegates;
    }

    private static IConfigurationElement[] getElements(String extensionPoint) {
        // Reads the named extension point under the project core plug-in's id; the order of the
        // elements is the order that creates and keeps the delegates.
        return Platform.getExtensionRegistry().getConfigurationElementsFor(ProjectCorePlugin.PLUGIN_ID, extensionPoint);
    }
}
