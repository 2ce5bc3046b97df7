// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.util.CDataUtil: plain host, only the members the project uses.
package org.eclipse.cdt.core.settings.model.util;

import org.eclipse.cdt.core.settings.model.ICStorageElement;

/**
 * Helpers for settings data.
 */
public class CDataUtil {

    /** Sets an integer attribute. */
    public static void setInteger(ICStorageElement el, String attr, int value) {
        el.setAttribute(attr, Integer.toString(value));
    }

    /** @return an integer attribute, or <code>defaultValue</code> when missing or not a number */
    public static int getInteger(ICStorageElement el, String attr, int defaultValue) {
        String s = el.getAttribute(attr);
        if (s != null) {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                // default
            }
        }
        return defaultValue;
    }

    /** Sets a boolean attribute. */
    public static void setBoolean(ICStorageElement el, String attr, boolean value) {
        el.setAttribute(attr, Boolean.toString(value));
    }

    /** @return a boolean attribute, or <code>defaultValue</code> when missing */
    public static boolean getBoolean(ICStorageElement el, String attr, boolean defaultValue) {
        String s = el.getAttribute(attr);
        return s == null ? defaultValue : Boolean.parseBoolean(s);
    }
}
