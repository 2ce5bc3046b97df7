// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.settings.model.xml.XmlStorageElement (plain host).
package org.eclipse.cdt.internal.core.settings.model.xml;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.w3c.dom.Element;

/** A storage element kept as a DOM element. */
public class XmlStorageElement implements ICStorageElement {

    private final Element element;

    public XmlStorageElement(Element element) {
        this.element = element;
    }

    @Override
    public String getName() {
        return element.getTagName();
    }

    @Override
    public String getAttribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    @Override
    public void setAttribute(String name, String value) {
        element.setAttribute(name, value);
    }

    @Override
    public boolean hasChildren() {
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return true;
        return false;
    }

    @Override
    public void clear() {
        while (element.getFirstChild() != null)
            element.removeChild(element.getFirstChild());
        while (element.getAttributes().getLength() > 0)
            element.removeAttribute(element.getAttributes().item(0).getNodeName());
    }
}
