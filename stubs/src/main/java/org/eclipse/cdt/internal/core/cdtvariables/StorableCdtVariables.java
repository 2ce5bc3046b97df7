// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.cdtvariables.StorableCdtVariables (plain host).
package org.eclipse.cdt.internal.core.cdtvariables;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.cdtvariables.CdtVariable;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** User-defined build variables by name, written as <code>&lt;macro name type value/&gt;</code> elements. */
public class StorableCdtVariables implements IStorableCdtVariables {

    private final Map<String, ICdtVariable> macros = new LinkedHashMap<String, ICdtVariable>();

    public StorableCdtVariables() {
    }

    public StorableCdtVariables(IStorableCdtVariables vars) {
        for (ICdtVariable v : vars.getMacros())
            macros.put(v.getName(), v);
    }

    @Override
    public synchronized ICdtVariable[] getMacros() {
        return macros.values().toArray(new ICdtVariable[macros.size()]);
    }

    @Override
    public synchronized ICdtVariable getMacro(String name) {
        return macros.get(name);
    }

    @Override
    public synchronized ICdtVariable createMacro(String name, int type, String value) {
        ICdtVariable v = new CdtVariable(name, type, value);
        macros.put(name, v);
        return v;
    }

    /** @return the variables as one text, for comparing */
    public synchronized String key() {
        StringBuilder sb = new StringBuilder();
        for (ICdtVariable v : macros.values())
            sb.append(v.getName()).append('\0').append(v.getValueType()).append('\0')
                    .append(((CdtVariable) v).getStringValue()).append('\n');
        return sb.toString();
    }

    public synchronized void write(Element parent) {
        for (ICdtVariable v : macros.values()) {
            Element m = parent.getOwnerDocument().createElement("macro");
            m.setAttribute("name", v.getName());
            m.setAttribute("type", Integer.toString(v.getValueType()));
            if (((CdtVariable) v).getStringValue() != null)
                m.setAttribute("value", ((CdtVariable) v).getStringValue());
            parent.appendChild(m);
        }
    }

    public synchronized void read(Element parent) {
        NodeList nodes = parent.getElementsByTagName("macro");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element m = (Element) nodes.item(i);
            createMacro(m.getAttribute("name"), Integer.parseInt(m.getAttribute("type")),
                    m.hasAttribute("value") ? m.getAttribute("value") : null);
        }
    }
}
