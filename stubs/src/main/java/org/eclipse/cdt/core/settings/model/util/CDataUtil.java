// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.util.CDataUtil (plain host).
package org.eclipse.cdt.core.settings.model.util;

import org.eclipse.cdt.core.settings.model.ICStorageElement;

/** Settings data helpers. */
public class CDataUtil {

    public static void setInteger(ICStorageElement el, String attr, int value) {
        el.setAttribute(attr, Integer.toString(value));
    }
}
