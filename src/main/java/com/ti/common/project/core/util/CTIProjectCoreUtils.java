package com.ti.common.project.core.util;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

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

    /** Id of the root super-class of every compiler tool. */
    public static final String BASE_TOOL_ID__COMPILER = "com.ti.ccstudio.buildDefinitions.baseCompilerTool"; //$NON-NLS-1$
    /** Id of the root super-class of every linker tool. */
    public static final String BASE_TOOL_ID__LINKER = "com.ti.ccstudio.buildDefinitions.baseLinkerTool"; //$NON-NLS-1$
    /** Id of the root super-class of every archiver tool. */
    public static final String BASE_TOOL_ID__ARCHIVER = "com.ti.ccstudio.buildDefinitions.baseArchiverTool"; //$NON-NLS-1$
    /** Id of the root super-class of every hex utility tool. */
    public static final String BASE_TOOL_ID__HEX = "com.ti.ccstudio.buildDefinitions.baseHexTool"; //$NON-NLS-1$

    /** Tag of the linker's library option. */
    public static final String OPTION_TAG__LIBRARY = "LIBRARY"; //$NON-NLS-1$

    private static final Random RANDOM = new Random();

    /** Only sub-classes are instantiated; all members are static. */
    protected CTIProjectCoreUtils() {
    }

    /*
     * Macros, quoting, ids
     */

    /** @return The reference to the macro, <code>${name}</code>. */
    public static String createMacroRef(String name) {
        return "${" + name + '}'; //$NON-NLS-1$
    }

    /**
     * @param quoted <code>true</code> to wrap the reference in double quotes.
     * @return The reference to the macro, <code>${name}</code>, quoted if asked.
     */
    public static String createMacroRef(String name, boolean quoted) {
        String ref = createMacroRef(name);
        return quoted ? quote(ref) : ref;
    }

    /**
     * @param subPath A path below the macro's value, e.g. "include".
     * @param quoted <code>true</code> to wrap the reference in double quotes.
     * @return The reference <code>${name}/subPath</code>, quoted if asked.
     */
    public static String createMacroRef(String name, String subPath, boolean quoted) {
        String ref = createMacroRef(name);
        if (subPath != null && !subPath.isEmpty()) {
            ref = ref + '/' + subPath;
        }
        return quoted ? quote(ref) : ref;
    }

    /** @return The suffix of the build definition ids for the version, "_&lt;major&gt;_&lt;minor&gt;". */
    public static String composeVersionSuffix(Version version) {
        return "_" + version.getMajor() + '_' + version.getMinor(); //$NON-NLS-1$
    }

    /** @return A new id for a child of the base object: its id followed by a random number. */
    public static String generateChildId(IBuildObject base) {
        int number;
        synchronized (RANDOM) {
            number = RANDOM.nextInt(Integer.MAX_VALUE);
        }
        return base.getId() + '.' + number;
    }

    /** @return The text in double quotes; a text already in double quotes is returned as is. */
    public static String quote(String text) {
        if (text == null) {
            return null;
        }
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            return text;
        }
        return '"' + text + '"';
    }

    /** @return The text without the double quotes around it; other texts are returned as they are. */
    public static String unquote(String text) {
        if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /**
     * Gives the tag of an option id: its last token that is not a number. Extension option ids
     * end with the tag (<code>...&lt;ISA&gt;&lt;suffix&gt;.&lt;tool&gt;ID.&lt;TAG&gt;</code>, also in the
     * category form); ids of options in projects add a number.
     *
     * @return The tag, or <code>null</code> if the id has none.
     */
    public static String extractOptionTag(String optionId) {
        if (optionId == null) {
            return null;
        }
        String[] tokens = stripChildNumbers(optionId).split("\\."); //$NON-NLS-1$
        return tokens.length > 1 ? tokens[tokens.length - 1] : null;
    }

    /** @return The id without the numbers that ids of child objects append. */
    public static String stripChildNumbers(String id) {
        String result = id;
        int dot = result.lastIndexOf('.');
        while (dot > 0 && isNumber(result.substring(dot + 1))) {
            result = result.substring(0, dot);
            dot = result.lastIndexOf('.');
        }
        return result;
    }

    private static boolean isNumber(String token) {
        if (token.isEmpty()) {
            return false;
        }
        for (int i = 0; i < token.length(); i++) {
            if (!Character.isDigit(token.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves the build macros in a value in the context of the configuration of a tool.
     *
     * @return The resolved value; the value as it is if it cannot be resolved.
     */
    public static String expandMacros(String value, IOption option, ITool tool) {
        return expandMacros(value, getConfiguration(tool));
    }

    /**
     * Resolves the build macros in each entry of a list value in the context of the configuration
     * of a tool.
     *
     * @return A new list of the resolved entries.
     */
    public static List<String> expandMacros(List<String> values, IOption option, ITool tool) {
        IConfiguration configuration = getConfiguration(tool);
        List<String> result = new LinkedList<String>();
        if (values != null) {
            for (String value : values) {
                result.add(expandMacros(value, configuration));
            }
        }
        return result;
    }

    /**
     * Resolves the build macros in a value in the context of a configuration; undefined macros
     * resolve to the empty string.
     *
     * @return The resolved value; the value as it is if it cannot be resolved.
     */
    public static String expandMacros(String value, IConfiguration configuration) {
        if (value == null || configuration == null || value.indexOf('$') < 0) {
            return value;
        }
        try {
            IBuildMacroProvider provider = ManagedBuildManager.getBuildMacroProvider();
            String resolved = provider.resolveValue(value, "", " ", //$NON-NLS-1$ //$NON-NLS-2$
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

    /**
     * @param path A path; a relative path gives a relative URI.
     * @return The URI of the path.
     */
    public static URI asURI(IPath path) {
        return URIUtil.toURI(path);
    }

    /*
     * Projects and configurations
     */

    /**
     * @return The managed build info of the project, or <code>null</code> if it is not a managed
     *         build project.
     */
    public static IManagedBuildInfo getBuildInfo(IProject project) {
        if (project == null || !project.isAccessible()) {
            return null;
        }
        return ManagedBuildManager.getBuildInfo(project);
    }

    /** @return The managed project, or <code>null</code> if it is not a managed build project. */
    public static IManagedProject getManagedProject(IProject project) {
        IManagedBuildInfo buildInfo = getBuildInfo(project);
        return buildInfo == null ? null : buildInfo.getManagedProject();
    }

    /**
     * @return The active build configuration, or <code>null</code> if it is not a managed build
     *         project.
     */
    public static IConfiguration getActiveBuildConfiguration(IProject project) {
        IManagedBuildInfo buildInfo = getBuildInfo(project);
        return buildInfo == null ? null : buildInfo.getDefaultConfiguration();
    }

    /** @return The configuration of that name, or <code>null</code> if none. */
    public static IConfiguration findBuildConfigurationByName(String name, IProject project) {
        IManagedProject managedProject = getManagedProject(project);
        if (managedProject != null && name != null) {
            for (IConfiguration configuration : managedProject.getConfigurations()) {
                if (name.equals(configuration.getName())) {
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * Saves the managed build info of a project.
     *
     * @throws CoreException If it cannot be saved.
     */
    public static void saveBuildInfo(IProject project) throws CoreException {
        if (!ManagedBuildManager.saveBuildInfo(project, true)) {
            throw new CoreException(ProjectCorePlugin.createStatus(IStatus.ERROR, 0,
                    "Cannot save the build information of project '" + project.getName() + '\'', null)); //$NON-NLS-1$
        }
    }

    /**
     * @return The tool chain its code generation tools belong to, or <code>null</code> if not
     *         known.
     */
    public static ICommonTypes.ToolChain getToolChain(IConfiguration configuration) {
        if (configuration == null) {
            return null;
        }
        Version version = ProjectCoreUtils.getCodegenVersion(configuration);
        return version == null ? null : version.toolChain;
    }

    /**
     * @return The configuration the tool belongs to, or <code>null</code> if it belongs to none
     *         (e.g. an extension tool).
     */
    public static IConfiguration getConfiguration(ITool tool) {
        if (tool == null) {
            return null;
        }
        IBuildObject parent = tool.getParent();
        if (parent instanceof IToolChain) {
            return ((IToolChain) parent).getParent();
        }
        if (parent instanceof IResourceInfo) {
            return ((IResourceInfo) parent).getParent();
        }
        return null;
    }

    /** @return The top-most configuration it derives from (itself if it has no parent). */
    public static IConfiguration getRootSuperClass(IConfiguration configuration) {
        IConfiguration root = configuration;
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /** @return The top-most tool it derives from (itself if it has no super-class). */
    public static ITool getRootSuperClass(ITool tool) {
        ITool root = tool;
        while (root != null && root.getSuperClass() != null) {
            root = root.getSuperClass();
        }
        return root;
    }

    /**
     * @return The top-most tool of its super-class chain that has options: the tool that defines
     *         the options.
     */
    public static ITool getOptionDefiningSuperClass(ITool tool) {
        ITool definingTool = tool;
        while (definingTool != null && definingTool.getSuperClass() != null
                && definingTool.getSuperClass().getOptions().length > 0) {
            definingTool = definingTool.getSuperClass();
        }
        return definingTool;
    }

    /*
     * Tools
     */

    private static boolean isToolOfBase(ITool tool, String baseToolId) {
        ITool root = getRootSuperClass(tool);
        return root != null && baseToolId.equals(root.getId());
    }

    private static ITool[] getToolsOfBase(IToolChain toolChain, String baseToolId) {
        List<ITool> tools = new ArrayList<ITool>();
        for (ITool tool : toolChain.getTools()) {
            if (isToolOfBase(tool, baseToolId)) {
                tools.add(tool);
            }
        }
        return tools.toArray(new ITool[tools.size()]);
    }

    private static ITool getToolOfBase(IToolChain toolChain, String baseToolId) {
        if (toolChain == null) {
            return null;
        }
        ITool[] tools = getToolsOfBase(toolChain, baseToolId);
        return tools.length == 0 ? null : tools[0];
    }

    /** @return Its first compiler tool, or <code>null</code> if none. */
    public static ITool getCompilerTool(IToolChain toolChain) {
        return getToolOfBase(toolChain, BASE_TOOL_ID__COMPILER);
    }

    /** @return Its compiler tools, or <code>null</code> if there is no tool chain. */
    public static ITool[] getCompilerTools(IToolChain toolChain) {
        return toolChain == null ? null : getToolsOfBase(toolChain, BASE_TOOL_ID__COMPILER);
    }

    /** @return Its linker tool, or <code>null</code> if none. */
    public static ITool getLinkerTool(IToolChain toolChain) {
        return getToolOfBase(toolChain, BASE_TOOL_ID__LINKER);
    }

    /** @return Its archiver tool, or <code>null</code> if none. */
    public static ITool getArchiverTool(IToolChain toolChain) {
        return getToolOfBase(toolChain, BASE_TOOL_ID__ARCHIVER);
    }

    /** @return Its hex utility tool, or <code>null</code> if none. */
    public static ITool getHexTool(IToolChain toolChain) {
        return getToolOfBase(toolChain, BASE_TOOL_ID__HEX);
    }

    /**
     * @return The first of the tools that has that id or derives from the tool of that id, or
     *         <code>null</code> if none.
     */
    public static ITool getFirstToolBySuperClassId(ITool[] tools, String superClassId) {
        if (tools != null && superClassId != null) {
            for (ITool tool : tools) {
                for (ITool t = tool; t != null; t = t.getSuperClass()) {
                    if (superClassId.equals(t.getId())) {
                        return tool;
                    }
                }
            }
        }
        return null;
    }

    /*
     * Options
     */

    /** @return The option of the tool with that tag, or <code>null</code> if none. */
    public static IOption getOptionByTag(ITool tool, String tag) {
        if (tool == null || tag == null) {
            return null;
        }
        for (IOption option : tool.getOptions()) {
            if (tag.equals(extractOptionTag(option.getId()))) {
                return option;
            }
        }
        return null;
    }

    /** @return Its library option, or <code>null</code> if none. */
    public static IOption getLinkerLibraryOption(ITool tool) {
        return getOptionByTag(tool, OPTION_TAG__LIBRARY);
    }

    /**
     * Sets an option of a tool. A boolean option takes a Boolean (or its text); an enumerated
     * option takes the id, the name or the last id token of a value, or "*.X" for the value whose
     * id ends with ".X"; a string option takes a text. A list option is replaced by an array or a
     * collection of entries, while a single entry is appended unless already present (quoted or
     * not). A <code>null</code> tool or option sets nothing.
     *
     * @throws BuildException If the value cannot be set.
     */
    public static void setBuildOption(ITool tool, IOption option, Object value) throws BuildException {
        setBuildOption(tool, option, value, null);
    }

    /**
     * Sets an option of a tool as {@link #setBuildOption(ITool, IOption, Object)} does, except that
     * the entries given to a list option are added to the entries present: in front of them when
     * <code>prepend</code> is <code>true</code>, after them otherwise; entries already present
     * (quoted or not) are not added again.
     *
     * @param prepend <code>true</code> to add list entries in front.
     * @throws BuildException If the value cannot be set.
     */
    public static void setBuildOption(ITool tool, IOption option, Object value, boolean prepend)
            throws BuildException {
        setBuildOption(tool, option, value, Boolean.valueOf(prepend));
    }

    private static void setBuildOption(ITool tool, IOption option, Object value, Boolean prepend)
            throws BuildException {
        if (tool == null || option == null) {
            return;
        }

        IOption result;
        int valueType = option.getValueType();

        if (valueType == IOption.BOOLEAN) {
            boolean b = (value instanceof Boolean) ? ((Boolean) value).booleanValue()
                    : Boolean.parseBoolean(String.valueOf(value));
            result = setOption(tool, option, Boolean.valueOf(b));

        } else if (valueType == IOption.ENUMERATED) {
            result = setOption(tool, option, resolveEnumeratedValue(option, String.valueOf(value)));

        } else if (valueType == IOption.STRING) {
            result = setOption(tool, option, value == null ? "" : value.toString()); //$NON-NLS-1$

        } else {
            List<String> entries = toEntries(value);
            boolean isSingleEntry = !(value instanceof String[]) && !(value instanceof Collection<?>);
            if (prepend != null || isSingleEntry) {
                List<String> merged = new ArrayList<String>(getListValue(option));
                List<String> added = new ArrayList<String>();
                for (String entry : entries) {
                    if (!containsEntry(merged, entry) && !containsEntry(added, entry)) {
                        added.add(entry);
                    }
                }
                if (prepend != null && prepend.booleanValue()) {
                    merged.addAll(0, added);
                } else {
                    merged.addAll(added);
                }
                entries = merged;
            }
            result = setOption(tool, option, entries.toArray(new String[entries.size()]));
        }

        if (result == null) {
            throw new BuildException("Cannot set option '" + option.getId() + "' of tool '" + tool.getId() + '\''); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Sets the value through the managed build manager: in the resource configuration of a tool
     * that belongs to one, else in the configuration of the tool.
     *
     * @return The option set, or <code>null</code> if it could not be set.
     */
    private static IOption setOption(ITool tool, IOption option, Object value) throws BuildException {
        IBuildObject parent = tool.getParent();
        if (parent instanceof IResourceInfo) {
            IResourceInfo resourceInfo = (IResourceInfo) parent;
            if (value instanceof Boolean) {
                return ManagedBuildManager.setOption(resourceInfo, tool, option, ((Boolean) value).booleanValue());
            }
            if (value instanceof String[]) {
                return ManagedBuildManager.setOption(resourceInfo, tool, option, (String[]) value);
            }
            return ManagedBuildManager.setOption(resourceInfo, tool, option, (String) value);
        }

        IConfiguration configuration = getConfiguration(tool);
        if (configuration == null) {
            throw new BuildException("Tool '" + tool.getId() + "' belongs to no configuration"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (value instanceof Boolean) {
            return ManagedBuildManager.setOption(configuration, tool, option, ((Boolean) value).booleanValue());
        }
        if (value instanceof String[]) {
            return ManagedBuildManager.setOption(configuration, tool, option, (String[]) value);
        }
        return ManagedBuildManager.setOption(configuration, tool, option, (String) value);
    }

    /** @return <code>true</code> if the list holds the entry, quoted or not. */
    private static boolean containsEntry(List<String> entries, String entry) {
        String unquoted = unquote(entry);
        for (String e : entries) {
            if (unquoted.equals(unquote(e))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> toEntries(Object value) {
        List<String> entries = new ArrayList<String>();
        if (value instanceof String[]) {
            entries.addAll(Arrays.asList((String[]) value));
        } else if (value instanceof Collection<?>) {
            for (Object entry : (Collection<?>) value) {
                entries.add(String.valueOf(entry));
            }
        } else if (value != null) {
            entries.add(value.toString());
        }
        return entries;
    }

    private static List<String> getListValue(IOption option) {
        Object value = option.getValue();
        List<String> entries = new ArrayList<String>();
        if (value instanceof String[]) {
            entries.addAll(Arrays.asList((String[]) value));
        } else if (value instanceof Collection<?>) {
            for (Object entry : (Collection<?>) value) {
                entries.add(String.valueOf(entry));
            }
        }
        return entries;
    }

    private static String resolveEnumeratedValue(IOption option, String value) throws BuildException {
        String[] names = option.getApplicableValues();
        if (names == null) {
            names = new String[0];
        }

        if (value.startsWith("*.")) { //$NON-NLS-1$
            String suffix = value.substring(1);
            for (String name : names) {
                String id = option.getEnumeratedId(name);
                if (id != null && id.endsWith(suffix)) {
                    return id;
                }
            }
            throw new BuildException("Option '" + option.getId() + "' has no value matching '" + value + '\''); //$NON-NLS-1$ //$NON-NLS-2$
        }

        for (String name : names) {
            if (value.equals(option.getEnumeratedId(name))) {
                return value;
            }
        }
        for (String name : names) {
            if (value.equals(name)) {
                return option.getEnumeratedId(name);
            }
        }
        // the last token of a value id, e.g. "off" for "...DIAG_WRAP.off"
        for (String name : names) {
            String id = option.getEnumeratedId(name);
            if (id != null && id.endsWith('.' + value)) {
                return id;
            }
        }
        throw new BuildException("Option '" + option.getId() + "' has no value '" + value + '\''); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /*
     * Resources
     */

    /**
     * Excludes a resource from the build of a configuration or includes it again.
     *
     * @param exclude <code>true</code> to exclude, <code>false</code> to include.
     * @return <code>true</code> if this changed the configuration.
     */
    public static boolean excludeFromBuild(IResource resource, IConfiguration configuration, boolean exclude) {
        if (resource == null || configuration == null) {
            return false;
        }
        IPath path = resource.getProjectRelativePath();
        if (configuration.isExcluded(path) == exclude) {
            return false;
        }
        configuration.setExcluded(path, resource instanceof IContainer, exclude);
        return configuration.isExcluded(path) == exclude;
    }

    /**
     * @return <code>true</code> if the resource is excluded from the build of the active
     *         configuration of its project.
     */
    public static boolean isExcludedFromBuild(IResource resource) {
        if (resource == null) {
            return false;
        }
        return isExcludedFromBuild(resource, getActiveBuildConfiguration(resource.getProject()));
    }

    /**
     * @return <code>true</code> if the resource, or a folder holding it, is excluded from the build
     *         of the configuration.
     */
    public static boolean isExcludedFromBuild(IResource resource, IConfiguration configuration) {
        if (resource == null || configuration == null || resource.getType() == IResource.ROOT) {
            return false;
        }
        return configuration.isExcluded(resource.getProjectRelativePath());
    }

    /**
     * @return <code>true</code> if the resource is made by a build: derived, or inside the build
     *         directory of one of its project's configurations.
     */
    public static boolean isGeneratedResource(IResource resource) {
        if (resource == null || resource.getType() == IResource.PROJECT || resource.getType() == IResource.ROOT) {
            return false;
        }
        if (resource.isDerived()) {
            return true;
        }

        IProject project = resource.getProject();
        IManagedProject managedProject = getManagedProject(project);
        IPath location = resource.getLocation();
        if (managedProject == null || location == null || project.getLocation() == null) {
            return false;
        }
        for (IConfiguration configuration : managedProject.getConfigurations()) {
            IPath buildDirectory = getBuildDirectory(configuration);
            // a configuration that builds in the project folder itself generates no folder
            if (buildDirectory != null && !buildDirectory.equals(project.getLocation())
                    && buildDirectory.isPrefixOf(location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return The absolute location of its build directory (the folder named after the
     *         configuration in the project), or <code>null</code> if none.
     */
    public static IPath getBuildDirectory(IConfiguration configuration) {
        IResource owner = configuration == null ? null : configuration.getOwner();
        IPath projectLocation = owner == null ? null : owner.getProject().getLocation();
        return projectLocation == null ? null : projectLocation.append(configuration.getName());
    }

    /**
     * @return The absolute location of the build directory of its active configuration, or
     *         <code>null</code> if none.
     */
    public static IPath getBuildDirectory(IProject project) {
        return getBuildDirectory(getActiveBuildConfiguration(project));
    }

    /**
     * @return The absolute location of the artifact of its active configuration (the artifact
     *         name, macros resolved, with its extension, relative to the build directory unless
     *         absolute), or <code>null</code> if none.
     */
    public static IPath getBuildArtifactLocation(IProject project) {
        IConfiguration configuration = getActiveBuildConfiguration(project);
        if (configuration == null) {
            return null;
        }
        String artifactName = expandMacros(configuration.getArtifactName(), configuration);
        if (artifactName == null || artifactName.isEmpty()) {
            return null;
        }
        String extension = configuration.getArtifactExtension();
        if (extension != null && !extension.isEmpty()) {
            artifactName = artifactName + '.' + extension;
        }

        IPath artifactPath = Path.fromOSString(artifactName);
        if (artifactPath.isAbsolute()) {
            return artifactPath;
        }
        IPath buildDirectory = getBuildDirectory(configuration);
        return buildDirectory == null ? null : buildDirectory.append(artifactPath);
    }
}
