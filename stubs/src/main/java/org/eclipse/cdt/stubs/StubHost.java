// Stand-in-only entry points of the CDT stand-in (no CDT counterpart): the new-project wizard's part, and what the host shows.
package org.eclipse.cdt.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.CommonBuilder;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Host entry points of the CDT stand-in. */
public final class StubHost {

    public static final String BUILDER_ID = "org.eclipse.cdt.managedbuilder.core.genmakebuilder";

    /**
     * What the new-project wizard does: creates and opens the project if needed; adds the natures
     * <code>org.eclipse.cdt.core.cnature</code>, <code>org.eclipse.cdt.managedbuilder.core.managedBuildNature</code>
     * and <code>extraNatureIds</code>, and the builder <code>genmakebuilder</code> with automatic build off, as CDT does; makes a description
     * with one configuration per configuration of the project type (id <code>&lt;its id&gt;.&lt;number&gt;</code>,
     * its name, deriving from it and on its tool chain), the first one active.
     *
     * @return the description, not applied: initialize its configurations, then
     *         <code>CoreModel.getDefault().setProjectDescription(project, des)</code>
     */
    public static ICProjectDescription createManagedProjectDescription(IProject project, String projectTypeId,
            String... extraNatureIds) throws CoreException {
        IProjectType type = ManagedBuildManager.getExtensionProjectType(projectTypeId);
        if (type == null)
            throw new CoreException(new Status(IStatus.ERROR, ManagedBuildManager.PLUGIN_ID, "Unknown project type " + projectTypeId));
        if (!project.exists())
            project.create(null);
        project.open(null);
        IProjectDescription pd = project.getDescription();
        Set<String> natures = new LinkedHashSet<String>(Arrays.asList(pd.getNatureIds()));
        natures.addAll(List.of("org.eclipse.cdt.core.cnature", "org.eclipse.cdt.managedbuilder.core.managedBuildNature"));
        natures.addAll(Arrays.asList(extraNatureIds));
        pd.setNatureIds(natures.toArray(new String[natures.size()]));
        List<ICommand> spec = new ArrayList<ICommand>(Arrays.asList(pd.getBuildSpec()));
        if (spec.stream().noneMatch(c -> BUILDER_ID.equals(c.getBuilderName()))) {
            ICommand c = pd.newCommand();
            c.setBuilderName(BUILDER_ID);
            c.setBuilding(IncrementalProjectBuilder.AUTO_BUILD, false);
            spec.add(c);
            pd.setBuildSpec(spec.toArray(new ICommand[spec.size()]));
        }
        project.setDescription(pd, null);
        CProjectDescription des = CProjectDescriptionManager.getInstance().createProjectDescription(project, projectTypeId);
        for (IConfiguration ext : type.getConfigurations())
            des.getManagedProject().createConfiguration(ext, ManagedBuildManager.calculateChildId(ext.getId(), null));
        return des;
    }

    /** @return the console transcript of the project's last build, or <code>null</code> */
    public static String getConsoleOutput(IProject project) {
        CommonBuilder.BuildConsole c = CommonBuilder.BuildConsole.getLast(project);
        return c == null ? null : c.getContent();
    }

    /** Prints build console output to System.out too (also system property <code>cdt.stubs.console.echo=true</code>). */
    public static void setConsoleEcho(boolean on) {
        CommonBuilder.BuildConsole.echo = on;
    }

    /** @return the projects the index manager was asked to reindex, in order */
    public static List<IProject> getReindexedProjects() {
        synchronized (CCorePlugin.REINDEXED) {
            return new ArrayList<IProject>(CCorePlugin.REINDEXED);
        }
    }

    public static void clearReindexedProjects() {
        synchronized (CCorePlugin.REINDEXED) {
            CCorePlugin.REINDEXED.clear();
        }
    }
}
