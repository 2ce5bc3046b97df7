package com.ti.common.core.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

/** Static helpers of the common core. */
public final class CommonCorePlugin {

    private CommonCorePlugin() {
    }

    /** @return <code>true</code> if the platform associates the file name with the content type or a sub-type. */
    public static boolean isFileOfContentType(String fileName, String contentTypeId) {
        IContentType contentType = Platform.getContentTypeManager().getContentType(contentTypeId);
        for (IContentType candidate : Platform.getContentTypeManager().findContentTypesFor(fileName)) {
            if (contentType != null && candidate.isKindOf(contentType)) {
                return true;
            }
        }
        return false;
    }
}
