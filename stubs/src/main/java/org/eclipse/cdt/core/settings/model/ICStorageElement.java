// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.ICStorageElement (plain host).
package org.eclipse.cdt.core.settings.model;

/** An element of a storage module kept in <code>.cproject</code>. */
public interface ICStorageElement {

    String getName();

    String getAttribute(String name);

    void setAttribute(String name, String value);

    boolean hasChildren();

    /** Removes all attributes, children and text. */
    void clear();
}
