package com.ti.ccstudio.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Locations of the product installation, derived from the system property <code>ccs.product.dir</code>.
 */
public class PathManager {

    /** The only instance. */
    public static final PathManager INSTANCE = new PathManager();

    private PathManager() {
    }

    /** @return the product directory (CCS_INSTALL_ROOT), or the empty path if the property is unset. */
    public IPath getProductDir() {
        String dir = System.getProperty("ccs.product.dir"); //$NON-NLS-1$
        return dir == null || dir.isBlank() ? Path.EMPTY : Path.fromOSString(new java.io.File(dir.trim()).getAbsolutePath());
    }

    /** @return <code>&lt;product&gt;/ccs_base</code> (CCS_BASE_ROOT), or the empty path. */
    public IPath getCCSBaseDir() {
        IPath dir = getProductDir();
        return dir.isEmpty() ? dir : dir.append("ccs_base"); //$NON-NLS-1$
    }

    /** @return <code>&lt;product&gt;/tools/compiler</code>, the codegen tools directory, or the empty path. */
    public IPath getCodegenDir() {
        IPath dir = getProductDir();
        return dir.isEmpty() ? dir : dir.append("tools/compiler"); //$NON-NLS-1$
    }
}
