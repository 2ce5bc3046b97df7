package com.ti.common.project.core.util;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/** Static helpers over the managed build model shared by the tool chains. */
public class CTIProjectCoreUtils {

    protected CTIProjectCoreUtils() {
    }

    /** @return <code>${name}</code>. */
    public static String createMacroRef(String name) {
        return "${" + name + '}'; //$NON-NLS-1$
    }

    /** @return <code>${name}</code>, in double quotes if asked. */
    public static String createMacroRef(String name, boolean quoted) {
        return createMacroRef(name, null, quoted);
    }

    /** @return <code>${name}/subPath</code>, in double quotes if asked. */
    public static String createMacroRef(String name, String subPath, boolean quoted) {
        String ref = createMacroRef(name) + (subPath == null || subPath.isEmpty() ? "" : '/' + subPath); //$NON-NLS-1$
        return quoted ? quote(ref) : ref;
    }

    /** @return The build definition id suffix of the version, "_&lt;major&gt;_&lt;minor&gt;". */
    public static String composeVersionSuffix(Version version) {
        return "_" + version.getMajor() + '_' + version.getMinor(); //$NON-NLS-1$
    }

    /** @return A new child id: the base id followed by a random number. */
    public static String generateChildId(IBuildObject base) {
        return base.getId() + '.' + ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE);
    }

    /** @return The text in double quotes (as is if already quoted). */
    public static String quote(String text) {
        return text == null || isQuoted(text) ? text : '"' + text + '"';
    }

    /** @return The text without surrounding double quotes. */
    public static String unquote(String text) {
        return text != null && isQuoted(text) ? text.substring(1, text.length() - 1) : text;
    }

    private static boolean isQuoted(String text) {
        return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return The option tag of an option id (its last token that is not a number), or <code>null</code>. */
    public static String extractOptionTag(String optionId) {
        String id = optionId == null ? "" : stripChildNumbers(optionId); //$NON-NLS-1$
        return id.indexOf('.') < 0 ? null : id.substring(id.lastIndexOf('.') + 1);
    }

    /** @return The id without the numbers that child ids append. */
    public static String stripChildNumbers(String id) {
        return id.replaceFirst("(\\.\\d+)+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return The value with the build macros of the tool's configuration resolved. */
    public static String expandMacros(String value, IOption option, ITool tool) {
        return expandMacros(value, getConfiguration(tool));
    }

    /** @return A new list of the entries with the build macros of the tool's configuration resolved. */
    public static List<String> expandMacros(List<String> values, IOption option, ITool tool) {
        return values.stream().map(v -> expandMacros(v, getConfiguration(tool))).collect(Collectors.toList());
    }

    /** @return The value with the configuration's build macros resolved (undefined ones empty); as is on failure. */
    public static String expandMacros(String value, IConfiguration configuration) {
        if (value == null || configuration == null || value.indexOf('$') < 0) {
            return value;
        }
        try {
            String resolved = ManagedBuildManager.getBuildMacroProvider().resolveValue(value, "", " ", //$NON-NLS-1$ //$NON-NLS-2$
                    IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
            return resolved == null ? value : resolved;
        } catch (CoreException x) {
            return value;
        }
    }

    /** @return The URI of the path. */
    public static URI asURI(String text) {
        return URIUtil.toURI(text);
    }

    /** @return The URI of the path; relative for a relative path. */
    public static URI asURI(IPath path) {
        return URIUtil.toURI(path);
    }

    /** @return The managed build info, or <code>null</code> if not a managed build project. */
    public static IManagedBuildInfo getBuildInfo(IProject project) {
        return project == null || !project.isAccessible() ? null : ManagedBuildManager.getBuildInfo(project);
    }

    /** @return The managed project, or <code>null</code>. */
    public static IManagedProject getManagedProject(IProject project) {
        IManagedBuildInfo buildInfo = getBuildInfo(project);
        return buildInfo == null ? null : buildInfo.getManagedProject();
    }

    /** @return The active build configuration, or <code>null</code>. */
    public static IConfiguration getActiveBuildConfiguration(IProject project) {
        IManagedBuildInfo buildInfo = getBuildInfo(project);
        return buildInfo == null ? null : buildInfo.getDefaultConfiguration();
    }

    /** @return The configuration of that name, or <code>null</code>. */
    public static IConfiguration findBuildConfigurationByName(String name, IProject project) {
        IManagedProject managedProject = getManagedProject(project);
        return managedProject == null ? null : Arrays.stream(managedProject.getConfigurations())
                .filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    /** Saves the managed build info of the project. */
    public static void saveBuildInfo(IProject project) throws CoreException {
        if (!ManagedBuildManager.saveBuildInfo(project, true)) {
            throw new CoreException(ProjectCorePlugin.createStatus(IStatus.ERROR, 0,
                    "Cannot save the build information of " + project.getName(), null)); //$NON-NLS-1$
        }
    }

    /** @return The tool chain of the configuration's code generation tools, or <code>null</code>. */
    public static ICommonTypes.ToolChain getToolChain(IConfiguration configuration) {
        Version version = configuration == null ? null : ProjectCoreUtils.getCodegenVersion(configuration);
        return version == null ? null : version.toolChain;
    }

    /** @return The configuration the tool belongs to, or <code>null</code>. */
    public static IConfiguration getConfiguration(ITool tool) {
        IBuildObject parent = tool == null ? null : tool.getParent();
        return parent instanceof IToolChain ? ((IToolChain) parent).getParent()
                : parent instanceof IResourceInfo ? ((IResourceInfo) parent).getParent() : null;
    }

    /** @return The top-most configuration it derives from. */
    public static IConfiguration getRootSuperClass(IConfiguration configuration) {
        IConfiguration root = configuration;
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /** @return The top-most tool it derives from. */
    public static ITool getRootSuperClass(ITool tool) {
        ITool root = tool;
        while (root != null && root.getSuperClass() != null) {
            root = root.getSuperClass();
        }
        return root;
    }

    /** @return The top-most tool of its super-class chain that has options. */
    public static ITool getOptionDefiningSuperClass(ITool tool) {
        ITool t = tool;
        while (t != null && t.getSuperClass() != null && t.getSuperClass().getOptions().length > 0) {
            t = t.getSuperClass();
        }
        return t;
    }

    private static ITool[] getTools(IToolChain toolChain, String kind) {
        return toolChain == null ? null : Arrays.stream(toolChain.getTools()).filter(t -> getRootSuperClass(t).getId()
                .equals("com.ti.ccstudio.buildDefinitions.base" + kind + "Tool")).toArray(ITool[]::new); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static ITool getTool(IToolChain toolChain, String kind) {
        ITool[] tools = getTools(toolChain, kind);
        return tools == null || tools.length == 0 ? null : tools[0];
    }

    /** @return Its first compiler tool, or <code>null</code>. */
    public static ITool getCompilerTool(IToolChain toolChain) {
        return getTool(toolChain, "Compiler"); //$NON-NLS-1$
    }

    /** @return Its compiler tools, or <code>null</code> without tool chain. */
    public static ITool[] getCompilerTools(IToolChain toolChain) {
        return getTools(toolChain, "Compiler"); //$NON-NLS-1$
    }

    /** @return Its linker tool, or <code>null</code>. */
    public static ITool getLinkerTool(IToolChain toolChain) {
        return getTool(toolChain, "Linker"); //$NON-NLS-1$
    }

    /** @return Its archiver tool, or <code>null</code>. */
    public static ITool getArchiverTool(IToolChain toolChain) {
        return getTool(toolChain, "Archiver"); //$NON-NLS-1$
    }

    /** @return Its hex utility tool, or <code>null</code>. */
    public static ITool getHexTool(IToolChain toolChain) {
        return getTool(toolChain, "Hex"); //$NON-NLS-1$
    }

    /** @return The first tool that has that id or derives from it, or <code>null</code>. */
    public static ITool getFirstToolBySuperClassId(ITool[] tools, String superClassId) {
        for (ITool tool : tools) {
            for (ITool t = tool; t != null; t = t.getSuperClass()) {
                if (t.getId().equals(superClassId)) {
                    return tool;
                }
            }
        }
        return null;
    }

    /** @return The tool's option with that tag, or <code>null</code>. */
    public static IOption getOptionByTag(ITool tool, String tag) {
        return tool == null ? null
                : Arrays.stream(tool.getOptions()).filter(o -> tag.equals(extractOptionTag(o.getId()))).findFirst().orElse(null);
    }

    /** @return The linker's library option (LIBRARY), or <code>null</code>. */
    public static IOption getLinkerLibraryOption(ITool tool) {
        return getOptionByTag(tool, "LIBRARY"); //$NON-NLS-1$
    }

    /** Sets an option: a list to an array or collection or adding one entry; an enumerated one by id, name or "*.end". */
    public static void setBuildOption(ITool tool, IOption option, Object value) throws BuildException {
        setBuildOption(tool, option, value, null);
    }

    /** Sets an option, adding list entries not present in front or at the end. */
    public static void setBuildOption(ITool tool, IOption option, Object value, boolean prepend)
            throws BuildException {
        setBuildOption(tool, option, value, Boolean.valueOf(prepend));
    }

    private static void setBuildOption(ITool tool, IOption option, Object value, Boolean prepend)
            throws BuildException {
        if (tool == null || option == null) {
            return;
        }
        int valueType = option.getValueType();
        Object v;
        if (valueType == IOption.BOOLEAN) {
            v = value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
        } else if (valueType == IOption.ENUMERATED) {
            v = getEnumeratedId(option, String.valueOf(value));
        } else if (valueType == IOption.STRING) {
            v = value == null ? "" : value.toString(); //$NON-NLS-1$
        } else {
            List<String> entries = toList(value);
            if (prepend != null || !(value instanceof String[] || value instanceof Collection<?>)) {
                List<String> merged = toList(option.getValue());
                List<String> added = new ArrayList<>();
                for (String entry : entries) {
                    if (!contains(merged, entry) && !contains(added, entry)) {
                        added.add(entry);
                    }
                }
                merged.addAll(prepend != null && prepend ? 0 : merged.size(), added);
                entries = merged;
            }
            v = entries.toArray(new String[0]);
        }

        IResourceInfo info = tool.getParent() instanceof IResourceInfo ? (IResourceInfo) tool.getParent()
                : getConfiguration(tool) != null ? getConfiguration(tool).getRootFolderInfo() : null;
        IOption result = info == null ? null
                : v instanceof Boolean ? ManagedBuildManager.setOption(info, tool, option, (Boolean) v)
                : v instanceof String[] ? ManagedBuildManager.setOption(info, tool, option, (String[]) v)
                : ManagedBuildManager.setOption(info, tool, option, (String) v);
        if (result == null) {
            throw new BuildException("Cannot set option " + option.getId() + " of " + tool.getId()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static boolean contains(List<String> entries, String entry) {
        return entries.stream().anyMatch(e -> unquote(e).equals(unquote(entry)));
    }

    private static List<String> toList(Object value) {
        Collection<?> c = value instanceof String[] ? Arrays.asList((String[]) value)
                : value instanceof Collection<?> ? (Collection<?>) value : value == null ? List.of() : List.of(value);
        return c.stream().map(String::valueOf).collect(Collectors.toCollection(ArrayList::new));
    }

    private static String getEnumeratedId(IOption option, String value) throws BuildException {
        for (String name : option.getApplicableValues()) {
            String id = option.getEnumeratedId(name);
            if (value.startsWith("*.") ? id.endsWith(value.substring(1)) : value.equals(id) || value.equals(name)) { //$NON-NLS-1$
                return id;
            }
        }
        throw new BuildException("Option " + option.getId() + " has no value " + value); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** @return <code>true</code> if this changed whether the resource is excluded from the configuration's build. */
    public static boolean excludeFromBuild(IResource resource, IConfiguration configuration, boolean exclude) {
        IPath path = resource == null ? null : resource.getProjectRelativePath();
        if (path == null || configuration == null || configuration.isExcluded(path) == exclude) {
            return false;
        }
        configuration.setExcluded(path, resource instanceof IContainer, exclude);
        return configuration.isExcluded(path) == exclude;
    }

    /** @return <code>true</code> if the resource is excluded from the build of its project's active configuration. */
    public static boolean isExcludedFromBuild(IResource resource) {
        return isExcludedFromBuild(resource, getActiveBuildConfiguration(resource.getProject()));
    }

    /** @return <code>true</code> if the resource or a folder holding it is excluded from the configuration's build. */
    public static boolean isExcludedFromBuild(IResource resource, IConfiguration configuration) {
        return configuration != null && resource.getType() != IResource.ROOT
                && configuration.isExcluded(resource.getProjectRelativePath());
    }

    /** @return <code>true</code> if the resource is derived or inside the build directory of a configuration. */
    public static boolean isGeneratedResource(IResource resource) {
        IManagedProject managedProject = getManagedProject(resource.getProject());
        IPath location = resource.getType() == IResource.PROJECT ? null : resource.getLocation();
        return resource.isDerived() || (managedProject != null && location != null
                && Arrays.stream(managedProject.getConfigurations()).map(CTIProjectCoreUtils::getBuildDirectory)
                        .anyMatch(d -> d != null && d.isPrefixOf(location)));
    }

    /** @return The build directory (the project folder named after the configuration), or <code>null</code>. */
    public static IPath getBuildDirectory(IConfiguration configuration) {
        IResource owner = configuration == null ? null : configuration.getOwner();
        IPath projectLocation = owner == null ? null : owner.getProject().getLocation();
        return projectLocation == null ? null : projectLocation.append(configuration.getName());
    }

    /** @return The build directory of the active configuration, or <code>null</code>. */
    public static IPath getBuildDirectory(IProject project) {
        return getBuildDirectory(getActiveBuildConfiguration(project));
    }

    /** @return The absolute location of the active configuration's artifact, or <code>null</code>. */
    public static IPath getBuildArtifactLocation(IProject project) {
        IConfiguration configuration = getActiveBuildConfiguration(project);
        String name = configuration == null ? null : expandMacros(configuration.getArtifactName(), configuration);
        if (name == null || name.isEmpty()) {
            return null;
        }
        String extension = configuration.getArtifactExtension();
        IPath artifact = Path.fromOSString(extension == null || extension.isEmpty() ? name : name + '.' + extension);
        IPath buildDirectory = getBuildDirectory(configuration);
        return artifact.isAbsolute() ? artifact : buildDirectory == null ? null : buildDirectory.append(artifact);
    }
}
