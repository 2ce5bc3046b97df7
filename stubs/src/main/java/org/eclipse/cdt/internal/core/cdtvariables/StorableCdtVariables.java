// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.cdtvariables.StorableCdtVariables: plain host.
package org.eclipse.cdt.internal.core.cdtvariables;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.cdtvariables.CdtVariable;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * User-defined build variables by name, written as <code>&lt;macro name type value/&gt;</code>
 * elements (list values as <code>&lt;value&gt;</code> children).
 */
public class StorableCdtVariables implements IStorableCdtVariables {

    private final Map<String, ICdtVariable> macros = new LinkedHashMap<String, ICdtVariable>();
    private boolean changed;

    public StorableCdtVariables() {
    }

    /** A copy of <code>vars</code>. */
    public StorableCdtVariables(StorableCdtVariables vars) {
        macros.putAll(vars.macros);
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
        changed = true;
        return v;
    }

    @Override
    public synchronized ICdtVariable createMacro(String name, int type, String[] value) {
        ICdtVariable v = new CdtVariable(name, type, value);
        macros.put(name, v);
        changed = true;
        return v;
    }

    @Override
    public synchronized ICdtVariable deleteMacro(String name) {
        ICdtVariable v = macros.remove(name);
        if (v != null)
            changed = true;
        return v;
    }

    @Override
    public synchronized void deleteAll() {
        if (!macros.isEmpty())
            changed = true;
        macros.clear();
    }

    @Override
    public synchronized boolean isEmpty() {
        return macros.isEmpty();
    }

    @Override
    public synchronized boolean isChanged() {
        return changed;
    }

    public synchronized void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** @return whether both hold the same names, types and values */
    public synchronized boolean sameAs(StorableCdtVariables other) {
        if (other == null || other.macros.size() != macros.size())
            return false;
        for (ICdtVariable v : macros.values()) {
            ICdtVariable o = other.macros.get(v.getName());
            if (o == null || !String.valueOf(v).equals(String.valueOf(o)) || o.getValueType() != v.getValueType())
                return false;
        }
        return true;
    }

    /** Writes the variables as children of <code>parent</code>. */
    public synchronized void write(Element parent) {
        for (ICdtVariable v : macros.values()) {
            Element m = parent.getOwnerDocument().createElement("macro"); //$NON-NLS-1$
            m.setAttribute("name", v.getName()); //$NON-NLS-1$
            m.setAttribute("type", Integer.toString(v.getValueType())); //$NON-NLS-1$
            try {
                if (CdtVariable.isListType(v.getValueType())) {
                    String[] values = v.getStringListValue();
                    if (values != null)
                        for (String s : values) {
                            Element e = parent.getOwnerDocument().createElement("value"); //$NON-NLS-1$
                            e.setAttribute("value", s); //$NON-NLS-1$
                            m.appendChild(e);
                        }
                } else {
                    String s = v.getStringValue();
                    if (s != null)
                        m.setAttribute("value", s); //$NON-NLS-1$
                }
            } catch (CdtVariableException e) {
                // written without a value
            }
            parent.appendChild(m);
        }
    }

    /** Reads the <code>macro</code> children of <code>parent</code>. */
    public synchronized void read(Element parent) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (!(n instanceof Element) || !"macro".equals(((Element) n).getTagName())) //$NON-NLS-1$
                continue;
            Element m = (Element) n;
            String name = m.getAttribute("name"); //$NON-NLS-1$
            int type;
            try {
                type = Integer.parseInt(m.getAttribute("type")); //$NON-NLS-1$
            } catch (NumberFormatException e) {
                type = ICdtVariable.VALUE_TEXT;
            }
            if (CdtVariable.isListType(type)) {
                List<String> values = new ArrayList<String>();
                NodeList vs = m.getElementsByTagName("value"); //$NON-NLS-1$
                for (int j = 0; j < vs.getLength(); j++)
                    values.add(((Element) vs.item(j)).getAttribute("value")); //$NON-NLS-1$
                macros.put(name, new CdtVariable(name, type, values.toArray(new String[values.size()])));
            } else {
                macros.put(name, new CdtVariable(name, type, m.hasAttribute("value") ? m.getAttribute("value") : null)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
}
