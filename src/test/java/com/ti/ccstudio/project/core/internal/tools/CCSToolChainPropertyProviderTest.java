/*
 * Checks what a CCSToolChainPropertyProvider answers for the tool chain of a new executable
 * project's active configuration. The checks cover the code-generation tool with its location and
 * version, the default runtime library, the device, the tool chain kind, the output type and which
 * tools the tool chain holds.
 */
package com.ti.ccstudio.project.core.internal.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.project.core.internal.Fixtures;
import com.ti.ccstudio.project.core.internal.HostRunner;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.Version;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Tool chain properties of a new project.
 */
@RunWith(HostRunner.class)
public class CCSToolChainPropertyProviderTest {

    @Test
    public void answersTheToolChainProperties() throws Exception {
        IProject project = Fixtures.createProject("properties", "MSP430FR5969", OutputType.EXECUTABLE);
        CCSToolChainPropertyProvider provider = new CCSToolChainPropertyProvider(
                ProjectCoreUtils.getActiveBuildConfiguration(project).getToolChain());
        Version version = Version.parse("21.6.1.LTS");
        assertEquals(version, ((CodegenToolDescriptor)provider.getProperty("codegentool")).getVersion());
        // The tool location is checked by its last folder, which is named after the installed tool
        // version.
        assertEquals("ti-cgt-msp430_21.6.1.LTS", ((IPath)provider.getProperty("codegentool.location")).lastSegment());
        assertEquals(version, provider.getProperty("codegentool.version"));
        // String.valueOf keeps a null property readable as "null" in the failure message.
        assertEquals("libc.a", String.valueOf(provider.getProperty("default.rts.lib")));
        assertEquals("MSP430FR5969", provider.getDeviceId());
        assertEquals("MSP430FR5969", provider.getDevicePartNumber());
        assertEquals(ICommonTypes.DeviceFamily.MSP430, provider.getDeviceFamily());
        assertEquals(ICommonTypes.ToolChain.TI, provider.getToolChain());
        assertTrue(provider.getOutputType().isSubTypeOf(OutputType.EXECUTABLE));
        assertEquals(1, provider.getCompilerTools().length);
        // An executable tool chain has one compiler, a linker and a hex tool, and no archiver.
        assertTrue(provider.getLinkerTool() != null && provider.getHexTool() != null && provider.getArchiverTool() == null);
    }
}
