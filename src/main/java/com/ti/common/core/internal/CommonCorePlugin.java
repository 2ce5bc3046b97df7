package com.ti.common.core.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;

/** Static helpers of the common core, backed by the platform services. */
public final class CommonCorePlugin {

    /** Not to be instantiated. */
    private CommonCorePlugin() {
    }

    /**
     * Tells whether a file of the given name is of the given content type or of one of its
     * sub-types, as the platform content type manager associates file names and extensions.
     *
     * @param contentTypeId The id of the content type, e.g. "org.eclipse.cdt.core.cxxSource".
     * @return <code>true</code> if the file name is associated with the content type,
     *         <code>false</code> otherwise or when the content type is unknown.
     */
    public static boolean isFileOfContentType(String fileName, String contentTypeId) {
        if (fileName == null || contentTypeId == null) {
            return false;
        }

        IContentTypeManager manager = Platform.getContentTypeManager();
        if (manager == null) {
            return false;
        }

        IContentType contentType = manager.getContentType(contentTypeId);
        if (contentType == null) {
            return false;
        }

        // The candidates include every type whose file specs name this file; a sub-type of the
        // requested type counts as that type.
        for (IContentType candidate : manager.findContentTypesFor(fileName)) {
            if (candidate.isKindOf(contentType)) {
                return true;
            }
        }

        return false;
    }
}
