/*
 * Checks the import of a macros file into a project or the workspace, and the export of macros for
 * a project, a configuration or the workspace. Each test writes the file with write, runs
 * MacroImporter, and reads the result back through the CDT user variable supplier and the path
 * variable managers. MacroExporter then writes lines whose first line is a header naming the
 * scope. The second test ends with a round trip from the workspace to a new project, in which
 * every line after the header must match.
 */
package com.ti.ccstudio.project.core.internal.variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.project.core.internal.Fixtures;
import com.ti.ccstudio.project.core.internal.HostRunner;
import com.ti.common.project.core.OutputType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Build macros exported to a file and imported from macros.ini.
 */
@RunWith(HostRunner.class)
public class MacrosTest {

    /**
     * CDT's user variable supplier, read here for both project and workspace macros.
     */
    private static final IUserVarSupplier SUPPLIER = CCorePlugin.getUserVarSupplier();

    @Test
    public void importsIntoAProjectAndExportsEachScope() throws Exception {
        IProject project = Fixtures.createProject("macros", "MSP430F5529", OutputType.EXECUTABLE);
        // The file covers each entry type. A trailing semicolon is dropped, so ZED reads last, and
        // $(NAME) becomes ${NAME}. ${ProjName} in a name is replaced by the project name. A
        // relative dir value is stored against ${PROJECT_LOC} as a macro and resolved against the
        // project location as a path variable.
        File ini = write("# board settings\n[string] ZED = last;\n[dir] ${ProjName}_DIR = boards/$(ZED)\n"
                + "no value here\n[path] ABS = /opt/sdk\n[dir] SHARED = ../shared/lib\n"
                + "[dir] COMMON = $(SDK_ROOT)/../common\n[file] HDR = ${PROJECT_LOC}/../inc/board.h\n");
        // Importing into a project sets the macros in every configuration, as the loop checks.
        new MacroImporter(ini, project).run(null);

        for (ICConfigurationDescription configuration : CoreModel.getDefault().getProjectDescription(project, false)
                .getConfigurations()) {
            assertEquals("last", value(SUPPLIER.getMacros(configuration), "ZED"));
            assertEquals("${PROJECT_LOC}/../shared/lib", value(SUPPLIER.getMacros(configuration), "SHARED"));
            assertEquals("${SDK_ROOT}/../common", value(SUPPLIER.getMacros(configuration), "COMMON"));
            assertEquals("${PROJECT_LOC}/../inc/board.h", value(SUPPLIER.getMacros(configuration), "HDR"));
        }
        IPathVariableManager variables = project.getPathVariableManager();
        // macros_DIR resolves under the project, with ${ZED} left in the path rather than
        // expanded.
        assertEquals(project.getLocation().append("boards/${ZED}").toString(),
                variables.resolveURI(variables.getURIValue("macros_DIR")).getPath());
        assertEquals("/opt/sdk", variables.getURIValue("ABS").getPath());
        // ../shared/lib resolves to shared/lib beside the project folder.
        assertEquals(project.getLocation().removeLastSegments(1).append("shared/lib").toString(),
                variables.resolveURI(variables.getURIValue("SHARED")).getPath());

        File out = File.createTempFile("macros", ".txt");
        new MacroExporter(out, new MacroExporter.Scope(project)).run(null);
        List<String> lines = Files.readAllLines(out.toPath());
        assertTrue(lines.get(0), lines.get(0).contains("macros"));
        assertEquals("[path] ABS = /opt/sdk", lines.get(3));
        assertEquals("[string] ZED = last", lines.get(7));
        assertEquals("[dir] macros_DIR = ${PROJECT_LOC}/boards/${ZED}", lines.get(8));

        ICConfigurationDescription release = CoreModel.getDefault().getProjectDescription(project, false)
                .getConfigurationByName("Release");
        new MacroExporter(out, new MacroExporter.Scope(release)).run(null);
        lines = Files.readAllLines(out.toPath());
        assertTrue(lines.get(0), lines.get(0).contains("Release") && lines.get(0).contains("macros"));
        // The Release export has nine lines, header included.
        assertEquals(9, lines.size());
    }

    @Test
    public void importsIntoTheWorkspaceAndRoundTrips() throws Exception {
        // A workspace macro KEPT is set first, to show whether the import overwrites it.
        IStorableCdtVariables existing = SUPPLIER.getWorkspaceVariablesCopy();
        existing.createMacro("KEPT", 1, "mine");
        SUPPLIER.setWorkspaceVariables(existing);
        File ini = write("[string] KEPT = theirs\n[dir] SDK = sdk/$(SUB)\n[string] SUB = v2\nLOOP = ${LOOP}/x\n");
        // With false the existing KEPT keeps its value; with true, further below, the file's value
        // replaces it.
        new MacroImporter(ini, new MacroExporter.Scope(), false).run(null);

        IStorableCdtVariables macros = SUPPLIER.getWorkspaceVariablesCopy();
        assertEquals("mine", macros.getMacro("KEPT").getStringValue());
        IPathVariableManager variables = ResourcesPlugin.getWorkspace().getPathVariableManager();
        // SDK refers to SUB, which the file defines later, and still resolves to sdk/v2 relative
        // to the file's folder.
        assertEquals(ini.getParent() + "/sdk/v2", variables.getURIValue("SDK").getPath());
        // LOOP refers to itself, and the reference stays in the path unexpanded. The entry has no
        // type tag and is still imported.
        assertEquals(ini.getParent() + "/${LOOP}/x", variables.getURIValue("LOOP").getPath());

        new MacroImporter(ini, new MacroExporter.Scope(), true).run(null);
        assertEquals("theirs", SUPPLIER.getWorkspaceVariablesCopy().getMacro("KEPT").getStringValue());

        File out = File.createTempFile("workspace", ".txt");
        new MacroExporter(out, new MacroExporter.Scope()).run(null);
        IProject project = Fixtures.createProject("roundtrip", "MSP430F5529", OutputType.EXECUTABLE);
        new MacroImporter(out, project).run(null);
        File again = File.createTempFile("project", ".txt");
        new MacroExporter(again, new MacroExporter.Scope(project)).run(null);
        List<String> exported = Files.readAllLines(out.toPath());
        List<String> reexported = Files.readAllLines(again.toPath());
        // Only the first line, the header naming the scope, may differ; all other lines must
        // match.
        assertEquals(exported.subList(1, exported.size()), reexported.subList(1, reexported.size()));
    }

    /**
     * Returns the string value of the named macro, or null when no macro has that name.
     */
    private static String value(ICdtVariable[] macros, String name) throws Exception {
        for (ICdtVariable macro : macros) {
            if (macro.getName().equals(name)) {
                return macro.getStringValue();
            }
        }
        return null;
    }

    private static File write(String text) throws Exception {
        // Each call makes a new temp folder, so each file can carry the fixed name the importer
        // expects and its relative values resolve against its own folder.
        File file = new File(Files.createTempDirectory("macros").toFile(), MacroImporter.MACRO_FILE_NAME);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }
}
