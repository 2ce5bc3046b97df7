// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.settings.model.xml.XmlStorageElement: plain host.
package org.eclipse.cdt.internal.core.settings.model.xml;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A storage element kept as a DOM element.
 */
public class XmlStorageElement implements ICStorageElement {

    private final Element element;
    private final XmlStorageElement parent;

    public XmlStorageElement(Element element, XmlStorageElement parent) {
        this.element = element;
        this.parent = parent;
    }

    public Element getElement() {
        return element;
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
    public boolean hasAttribute(String name) {
        return element.hasAttribute(name);
    }

    @Override
    public void setAttribute(String name, String value) {
        if (value == null)
            element.removeAttribute(name);
        else
            element.setAttribute(name, value);
    }

    @Override
    public void removeAttribute(String name) {
        element.removeAttribute(name);
    }

    @Override
    public String[] getAttributeNames() {
        NamedNodeMap attrs = element.getAttributes();
        String[] names = new String[attrs.getLength()];
        for (int i = 0; i < names.length; i++)
            names[i] = attrs.item(i).getNodeName();
        return names;
    }

    @Override
    public ICStorageElement getParent() {
        return parent;
    }

    private List<ICStorageElement> children(String name) {
        List<ICStorageElement> l = new ArrayList<ICStorageElement>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName())))
                l.add(new XmlStorageElement((Element) n, this));
        }
        return l;
    }

    @Override
    public ICStorageElement[] getChildren() {
        List<ICStorageElement> l = children(null);
        return l.toArray(new ICStorageElement[l.size()]);
    }

    @Override
    public ICStorageElement[] getChildrenByName(String name) {
        List<ICStorageElement> l = children(name);
        return l.toArray(new ICStorageElement[l.size()]);
    }

    @Override
    public boolean hasChildren() {
        return !children(null).isEmpty();
    }

    @Override
    public ICStorageElement createChild(String name) {
        Element child = element.getOwnerDocument().createElement(name);
        element.appendChild(child);
        return new XmlStorageElement(child, this);
    }

    @Override
    public void removeChild(ICStorageElement child) {
        if (child instanceof XmlStorageElement) {
            Element e = ((XmlStorageElement) child).element;
            if (e.getParentNode() == element)
                element.removeChild(e);
        }
    }

    @Override
    public void clear() {
        while (element.getFirstChild() != null)
            element.removeChild(element.getFirstChild());
        NamedNodeMap attrs = element.getAttributes();
        while (attrs.getLength() > 0)
            element.removeAttribute(attrs.item(0).getNodeName());
    }

    @Override
    public String getValue() {
        StringBuilder sb = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                sb.append(n.getNodeValue());
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    @Override
    public void setValue(String value) {
        NodeList nodes = element.getChildNodes();
        for (int i = nodes.getLength() - 1; i >= 0; i--) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                element.removeChild(n);
        }
        if (value != null)
            element.appendChild(element.getOwnerDocument().createTextNode(value));
    }
}
