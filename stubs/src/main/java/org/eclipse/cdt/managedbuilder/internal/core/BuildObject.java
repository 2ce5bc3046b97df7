// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.BuildObject (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Base of the model: id, name, attributes (own, else the super-class's), the build definitions'
 * element it was read from, and whether it is one of the build definitions.
 */
public abstract class BuildObject implements IBuildObject {

    protected final String id;
    protected String name;
    protected final boolean isExtensionElement;
    protected IConfigurationElement element;
    protected final Map<String, String> attributes = new LinkedHashMap<String, String>();
    /** The super-class id as read, until resolved. */
    String superClassId;

    protected BuildObject(String id, String name, boolean isExtensionElement) {
        this.id = id;
        this.name = name;
        this.isExtensionElement = isExtensionElement;
    }

    /** @return the object it derives from, or <code>null</code> */
    public abstract BuildObject getSuperObject();

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name != null || getSuperObject() == null ? name : getSuperObject().getName();
    }

    /** @return the name set on this object, or <code>null</code> */
    public String getOwnName() {
        return name;
    }

    @Override
    public String getBaseId() {
        return id == null ? null : id.replaceFirst("_\\d+\\.\\d+\\.\\d+$", "");
    }

    public boolean isExtensionElement() {
        return isExtensionElement;
    }

    /** @return own attribute, else the super-class's, else <code>defaultValue</code> */
    public String getAttribute(String key, String defaultValue) {
        for (BuildObject o = this; o != null; o = o.getSuperObject())
            if (o.attributes.containsKey(key))
                return o.attributes.get(key);
        return defaultValue;
    }

    /** Sets (<code>null</code>: removes) an own attribute. */
    public void setAttribute(String key, String value) {
        if (value == null)
            attributes.remove(key);
        else
            attributes.put(key, value);
    }

    public Map<String, String> getOwnAttributes() {
        return attributes;
    }

    /** @return a new instance of the class named by the attribute on the nearest build definitions' element naming one, or <code>null</code> */
    public Object createExecutable(String attribute) throws CoreException {
        for (BuildObject o = this; o != null; o = o.getSuperObject())
            if (o.element != null && o.element.getAttribute(attribute) != null)
                return o.element.createExecutableExtension(attribute);
        return null;
    }

    /** Reads the attributes of a build definitions' element. */
    protected void read(IConfigurationElement el) {
        element = el;
        for (String n : el.getAttributeNames())
            if ("superClass".equals(n) || "parent".equals(n))
                superClassId = el.getAttribute(n);
            else if (!"id".equals(n) && !"name".equals(n))
                attributes.put(n, el.getAttribute(n));
    }
}
