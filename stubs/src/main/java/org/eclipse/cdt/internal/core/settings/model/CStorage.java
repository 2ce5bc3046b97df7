// Stand-in helper of the CDT stand-in (no CDT counterpart): storage modules of a project or configuration description.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.cdt.core.settings.model.ICSettingsStorage;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.internal.core.settings.model.xml.XmlStorageElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Storage modules by id, each a DOM element; written to and read from
 * <code>&lt;storageModule moduleId="..."&gt;</code> elements.
 */
public class CStorage implements ICSettingsStorage {

    private final Document doc;
    private final Map<String, Element> modules = new LinkedHashMap<String, Element>();

    public CStorage() {
        doc = newDocument();
    }

    /** @return a new empty DOM document */
    public static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized ICStorageElement getStorage(String id, boolean create) {
        Element e = modules.get(id);
        if (e == null) {
            if (!create)
                return null;
            e = doc.createElement("storageModule"); //$NON-NLS-1$
            modules.put(id, e);
        }
        return new XmlStorageElement(e, null);
    }

    @Override
    public synchronized void removeStorage(String id) {
        modules.remove(id);
    }

    /** Writes the modules as children of <code>parent</code>. */
    public synchronized void write(Element parent) {
        Document target = parent.getOwnerDocument();
        for (Map.Entry<String, Element> m : modules.entrySet()) {
            Element out = (Element) target.importNode(m.getValue(), true);
            out.setAttribute("moduleId", m.getKey()); //$NON-NLS-1$
            parent.appendChild(out);
        }
    }

    /** Reads a <code>storageModule</code> element. */
    public synchronized void read(Element module) {
        String id = module.getAttribute("moduleId"); //$NON-NLS-1$
        Element e = (Element) doc.importNode(module, true);
        e.removeAttribute("moduleId"); //$NON-NLS-1$
        modules.put(id, e);
    }

    /** @return a deep copy */
    public synchronized CStorage copy() {
        CStorage c = new CStorage();
        for (Map.Entry<String, Element> m : modules.entrySet())
            c.modules.put(m.getKey(), (Element) c.doc.importNode(m.getValue(), true));
        return c;
    }

    /** @return whether an element has neither attributes nor children */
    static boolean isEmpty(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        Node first = e.getFirstChild();
        return attrs.getLength() == 0 && first == null;
    }
}
