package com.ti.ccstudio.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Locations of the product installation. The product directory is given by the system property
 * <code>ccs.product.dir</code>; the other directories derive from it. With the property unset every
 * location is the empty path.
 */
public class PathManager {

    /**
     * System property naming the product installation directory.
     */
    public static final String PROP__PRODUCT_DIR = "ccs.product.dir"; //$NON-NLS-1$

    /**
     * The only instance.
     */
    public static final PathManager INSTANCE = new PathManager();

    private PathManager() {
    }

    /**
     * Returns the product installation directory (the value of CCS_INSTALL_ROOT).
     *
     * @return the absolute product directory, or the empty path if the system property is unset.
     */
    public IPath getProductDir() {
        String dir = System.getProperty(PROP__PRODUCT_DIR);
        if (dir == null || dir.trim().isEmpty()) {
            return Path.EMPTY;
        }
        return Path.fromOSString(new java.io.File(dir.trim()).getAbsolutePath());
    }

    /**
     * Returns the base directory of the installation holding the device support files (the value of
     * CCS_BASE_ROOT): <code>&lt;product&gt;/ccs_base</code>.
     *
     * @return the base directory, or the empty path if the product directory is unknown.
     */
    public IPath getCCSBaseDir() {
        IPath productDir = getProductDir();
        return productDir.isEmpty() ? productDir : productDir.append("ccs_base"); //$NON-NLS-1$
    }

    /**
     * Returns the directory holding the installed code generation tools:
     * <code>&lt;product&gt;/tools/compiler</code>.
     *
     * @return the codegen tools directory, or the empty path if the product directory is unknown.
     */
    public IPath getCodegenDir() {
        IPath productDir = getProductDir();
        return productDir.isEmpty() ? productDir : productDir.append("tools").append("compiler"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
