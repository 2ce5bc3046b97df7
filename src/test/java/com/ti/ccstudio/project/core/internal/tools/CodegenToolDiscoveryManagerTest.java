/*
 * Checks code-generation tool discovery for one instruction-set family. First the installed
 * 21.6.1.LTS tool is looked up by its version. Then a fake tool of version 3.1.0, which no build
 * definition supports, is written to a temp folder and registered, and the manager is refreshed.
 * The fake tool must show up only when unsupported tools are asked for, and each look-up limited
 * to supported tools must skip it.
 */
package com.ti.ccstudio.project.core.internal.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.HostRunner;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Code-generation tool discovery and look-ups.
 */
@RunWith(HostRunner.class)
public class CodegenToolDiscoveryManagerTest {

    @Test
    public void discoversSupportedAndUnsupportedTools() throws Exception {
        CodegenToolDiscoveryManager manager = CodegenToolDiscoveryManager.INSTANCE;
        ISAFamily msp430 = ISAFamily.getInstance("MSP430");
        Version installed = Version.parse("21.6.1.LTS");
        assertEquals("ti-cgt-msp430_21.6.1.LTS", manager.getCodegenTool(msp430, installed).getLocation().lastSegment());
        // The build definition version is the tool's major and minor version: 21.6 for 21.6.1.LTS.
        assertEquals(Version.parse("21.6"), manager.getBuildDefinitionVersion(msp430, installed));
        assertEquals(installed, manager.findSupportedCodegenToolVersion(msp430, installed));

        // a tool whose version no build definition supports
        java.nio.file.Path bin = Files.createTempDirectory("tools").resolve("ti-cgt-msp430_3.1.0/bin");
        // The fake tool is a shell script at bin/cl430 that prints a compiler banner with version
        // 3.1.0; it is made executable so it can be run.
        Files.createDirectories(bin);
        Files.write(bin.resolve("cl430"), "#!/bin/sh\necho 'MSP430 C/C++ Compiler v3.1.0'\n".getBytes());
        bin.resolve("cl430").toFile().setExecutable(true);
        // The tool folder, the parent of bin, is handed to the manager, and refresh follows so the
        // look-ups below see the tool.
        manager.processToolDirectory(new Path(bin.getParent().toString()), msp430, true, new NullProgressMonitor());
        manager.refresh(new NullProgressMonitor());

        Version old = Version.parse("3.1.0");
        assertTrue(versions(manager.getCodegenTools(msp430, true)).contains(old));
        // With false only supported tools are listed, which leaves just the installed one.
        assertEquals(List.of(installed), versions(manager.getCodegenTools(msp430, false)));
        // The unsupported version is listed above, yet it gives no tool and no supported version.
        assertNull(manager.getCodegenTool(msp430, old));
        assertNull(manager.findSupportedCodegenToolVersion(msp430, old));
        assertEquals(installed, manager.getHighestSupportedToolVersion(Device.getDevice("MSP430F5529"),
                ICommonTypes.ToolChain.TI));
    }

    /**
     * Collects the versions in the tools' iteration order, so the List.of comparison above also
     * checks order.
     */
    private static List<Version> versions(Iterable<CodegenToolDescriptor> tools) {
        List<Version> versions = new ArrayList<Version>();
        tools.forEach(tool -> versions.add(tool.getVersion()));
        return versions;
    }
}
