// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.ICStorageElement: plain host, only the members the project uses.
package org.eclipse.cdt.core.settings.model;

/**
 * An element of the settings storage kept in <code>.cproject</code>: a name, attributes, a text value
 * and child elements.
 */
public interface ICStorageElement {

    String getName();

    String getAttribute(String name);

    boolean hasAttribute(String name);

    void setAttribute(String name, String value);

    void removeAttribute(String name);

    String[] getAttributeNames();

    /** @return the parent, or <code>null</code> for a storage module's root */
    ICStorageElement getParent();

    ICStorageElement[] getChildren();

    ICStorageElement[] getChildrenByName(String name);

    boolean hasChildren();

    ICStorageElement createChild(String name);

    void removeChild(ICStorageElement child);

    /** Removes all attributes, children and the value. */
    void clear();

    String getValue();

    void setValue(String value);
}
