// Stand-in-only entry points of the CDT stand-in (no CDT counterpart): what the IDE's new-project wizard does, and what the host shows.
package org.eclipse.cdt.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.pdom.PDOMManager;
import org.eclipse.cdt.internal.core.resources.BuildConsole;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.internal.core.CommonBuilder;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Host entry points of the CDT stand-in.
 */
public final class StubHost {

    private StubHost() {
    }

    /**
     * Does what the new-project wizard does for a managed project: creates and opens the project if
     * needed, adds the natures <code>org.eclipse.cdt.core.cnature</code>,
     * <code>org.eclipse.cdt.managedbuilder.core.managedBuildNature</code> and
     * <code>extraNatureIds</code>, puts <code>org.eclipse.cdt.managedbuilder.core.genmakebuilder</code>
     * in the build spec, and makes a description with one configuration per configuration of the
     * project type (id <code>&lt;extension configuration id&gt;.&lt;random number&gt;</code>, same name,
     * deriving from the extension configuration and still on its tool chain), the first one active.
     *
     * @return the new description, not applied: the caller initializes the configurations and then
     *         calls <code>CoreModel.getDefault().setProjectDescription(project, des)</code>
     */
    public static ICProjectDescription createManagedProjectDescription(IProject project, String projectTypeId,
            String... extraNatureIds) throws CoreException {
        IProjectType type = ManagedBuildManager.getExtensionProjectType(projectTypeId);
        if (type == null)
            throw new CoreException(new Status(IStatus.ERROR, ManagedBuildManager.PLUGIN_ID,
                    "Unknown project type: " + projectTypeId)); //$NON-NLS-1$
        if (!project.exists())
            project.create(null);
        if (!project.isOpen())
            project.open(null);

        IProjectDescription pd = project.getDescription();
        Set<String> natures = new LinkedHashSet<String>(Arrays.asList(pd.getNatureIds()));
        natures.add(CProjectNature.C_NATURE_ID);
        natures.add(ManagedCProjectNature.MNG_NATURE_ID);
        if (extraNatureIds != null)
            natures.addAll(Arrays.asList(extraNatureIds));
        pd.setNatureIds(natures.toArray(new String[natures.size()]));
        List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(pd.getBuildSpec()));
        boolean hasBuilder = false;
        for (ICommand c : commands)
            hasBuilder |= CommonBuilder.BUILDER_ID.equals(c.getBuilderName());
        if (!hasBuilder) {
            ICommand c = pd.newCommand();
            c.setBuilderName(CommonBuilder.BUILDER_ID);
            commands.add(c);
            pd.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
        }
        project.setDescription(pd, null);

        CProjectDescription des = (CProjectDescription) CProjectDescriptionManager.getInstance()
                .createProjectDescription(project, false);
        ManagedProject mp = new ManagedProject(des, (ProjectType) type);
        des.setManagedProject(mp);
        for (IConfiguration ext : type.getConfigurations())
            mp.createConfiguration(ext, ManagedBuildManager.calculateChildId(ext.getId(), null));
        return des;
    }

    /** @return the console transcript of the project's last build, or <code>null</code> */
    public static String getConsoleOutput(IProject project) {
        BuildConsole c = BuildConsole.getLast(project);
        return c == null ? null : c.getContent();
    }

    /** Turns printing of build console output to System.out on or off. */
    public static void setConsoleEcho(boolean on) {
        BuildConsole.setEcho(on);
    }

    /** @return the projects the index manager was asked to reindex, in order */
    public static List<IProject> getReindexedProjects() {
        return PDOMManager.getDefault().getReindexRequests();
    }

    public static void clearReindexedProjects() {
        PDOMManager.getDefault().clearReindexRequests();
    }
}
