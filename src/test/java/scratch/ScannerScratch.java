package scratch;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.build.ProjectScannerInfoManager;
import com.ti.ccstudio.project.core.internal.initializer.CCSConfigurationInitializer;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.*;
import org.eclipse.cdt.stubs.StubHost;
import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.core.runtime.jobs.Job;

public class ScannerScratch {
    static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws Exception {
        Platform.addLogListener((status, plugin) -> LOG.add(status.getMessage()));
        Device device = Device.getDevice("MSP430F5529");

        // A: TI chain, args file + --define
        IProject a = create("scanA", device, null, "opts.txt", "--include_path=/opt/inc1\n# comment\n--include_path=\"/opt/with space\" --opt_level=2\n");
        idle();
        ProjectScannerInfoManager.ProjectScannerInfo psi = ProjectScannerInfoManager.INSTANCE.getProjectScannerInfo(a);
        System.out.println("A loaded: " + ProjectCoreUtils.getCodegenVersion(CTIProjectCoreUtils.getActiveBuildConfiguration(a), true, true));
        show("A after load", psi);
        System.out.println("A host info is psi: " + (MakeCorePlugin.getDefault().getDiscoveryManager().getDiscoveredInfo(a) == psi));
        System.out.println("A reindexNeeded: " + psi.reindexNeeded() + " then " + psi.reindexNeeded());

        psi.update(); idle();
        System.out.println("A unchanged update, reindexNeeded: " + psi.reindexNeeded());

        File opts = new File(CTIProjectCoreUtils.getBuildDirectory(a).toFile(), "opts.txt");
        Files.writeString(opts.toPath(), "-I/ignored --include_path=/opt/inc2\n");
        opts.setLastModified(opts.lastModified() + 5000);
        psi.update(); idle();
        show("A after args file change", psi);
        System.out.println("A reindexNeeded: " + psi.reindexNeeded() + " then " + psi.reindexNeeded());

        // pre-build event path
        Files.writeString(opts.toPath(), "--include_path=/opt/inc3\n");
        opts.setLastModified(opts.lastModified() + 10000);
        a.build(IncrementalProjectBuilder.FULL_BUILD, null); idle();
        show("A after change + build", psi);

        ICProjectDescription desA = CoreModel.getDefault().getProjectDescription(a);
        desA.setActiveConfiguration(desA.getConfigurationByName("Release"));
        CoreModel.getDefault().setProjectDescription(a, desA); idle();
        show("A after switch to " + CTIProjectCoreUtils.getActiveBuildConfiguration(a).getName(), psi);

        // B: other tool chain (GNU version stored)
        IProject b = create("scanB", device, Version.parse("GNU_9.3.1"), "opts.txt", "--include_path=/opt/incB\n");
        idle();
        ProjectScannerInfoManager.ProjectScannerInfo psiB = ProjectScannerInfoManager.INSTANCE.getProjectScannerInfo(b);
        System.out.println("B toolchain: " + CTIProjectCoreUtils.getToolChain(CTIProjectCoreUtils.getActiveBuildConfiguration(b)));
        show("B", psiB);
        System.out.println("B host info: " + (MakeCorePlugin.getDefault().getDiscoveryManager().getDiscoveredInfo(b) == psiB));

        // C: compiler fails (missing options file)
        int logBefore = LOG.size();
        IProject c = create("scanC", device, null, "missing.txt", null);
        idle();
        ProjectScannerInfoManager.ProjectScannerInfo psiC = ProjectScannerInfoManager.INSTANCE.getProjectScannerInfo(c);
        show("C", psiC);
        System.out.println("C log: " + LOG.subList(logBefore, LOG.size()));
        System.out.println("ALL LOG: " + LOG.size());
    }

    static void show(String label, ProjectScannerInfoManager.ProjectScannerInfo psi) {
        Map<String, String> s = psi.getSymbols();
        System.out.println(label + ": includes=" + Arrays.toString(psi.getIncludePaths()) + " symbols=" + s.size()
                + " MY_SYM=" + s.get("MY_SYM") + " __MSP430F5529__=" + s.get("__MSP430F5529__")
                + " fixed=" + s.get("__va_argref(_type)") + "," + s.get("_assert(a, b)")
                + " __GNUC__=" + s.get("__GNUC__"));
    }

    static IProject create(String name, Device device, Version forceVersion, String cmdFile, String cmdContent) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        ICProjectDescription des = StubHost.createManagedProjectDescription(project,
                "com.ti.ccstudio.buildDefinitions.MSP430.ProjectType", "com.ti.ccstudio.core.ccsNature");
        for (ICConfigurationDescription cd : des.getConfigurations()) {
            new CCSConfigurationInitializer(cd).initialize(CCSInitializerCommand.createArguments(device,
                    new OutputTypeReference(OutputType.EXECUTABLE), null, Version.parse("21.6.1.LTS"), null));
            IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(cd);
            ITool compiler = CTIProjectCoreUtils.getCompilerTool(cfg.getToolChain());
            ManagedBuildManager.setOption(cfg, compiler, ProjectCoreUtils.getCmdFileOption(compiler), new String[] { cmdFile });
            IOption def = CTIProjectCoreUtils.getOptionByTag(compiler, "DEFINE");
            List<String> defs = new ArrayList<>((List<String>) def.getValue());
            defs.add("MY_SYM=42");
            ManagedBuildManager.setOption(cfg, compiler, def, defs.toArray(new String[0]));
            if (forceVersion != null)
                new CCSConfigurationSettings(cfg).setCodegenToolVersion(forceVersion);
            if (cmdContent != null) {
                File dir = new File(project.getLocation().toFile(), cfg.getName());
                dir.mkdirs();
                Files.writeString(new File(dir, cmdFile).toPath(), cmdContent);
            }
        }
        CoreModel.getDefault().setProjectDescription(project, des);
        return project;
    }

    static void idle() throws InterruptedException {
        Thread.sleep(200);
        long end = System.currentTimeMillis() + 60000;
        while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        Thread.sleep(100);
    }
}
