// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.BuildObject: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Base of the managed build model: id, name, attributes (own ones, else the super-class's), the
 * build definitions' element it was read from, and whether it belongs to the build definitions.
 */
public abstract class BuildObject implements IBuildObject {

    private static final Pattern VERSION_SUFFIX = Pattern.compile("_\\d+\\.\\d+\\.\\d+$"); //$NON-NLS-1$

    protected String id;
    protected String name;
    protected boolean isExtensionElement;
    /** The build definitions' element (extension elements only). */
    protected IConfigurationElement element;
    /** Attributes set on this object; the super-class gives the others. */
    protected final Map<String, String> attributes = new LinkedHashMap<String, String>();
    /** The super-class id as read, until resolved. */
    protected String superClassId;

    protected BuildObject(String id, String name, boolean isExtensionElement) {
        this.id = id;
        this.name = name;
        this.isExtensionElement = isExtensionElement;
    }

    /** @return the object it derives from, or <code>null</code> */
    protected abstract BuildObject getSuperObject();

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        if (name != null)
            return name;
        BuildObject s = getSuperObject();
        return s == null ? null : s.getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the name set on this object, or <code>null</code> */
    public String getOwnName() {
        return name;
    }

    @Override
    public String getBaseId() {
        return id == null ? null : VERSION_SUFFIX.matcher(id).replaceFirst(""); //$NON-NLS-1$
    }

    public boolean isExtensionElement() {
        return isExtensionElement;
    }

    public IConfigurationElement getElement() {
        return element;
    }

    /** @return the attribute, own or inherited, or <code>null</code> */
    public String getAttribute(String key) {
        String v = attributes.get(key);
        if (v != null)
            return v;
        BuildObject s = getSuperObject();
        return s == null ? null : s.getAttribute(key);
    }

    /** @return the attribute set on this object only, or <code>null</code> */
    public String getOwnAttribute(String key) {
        return attributes.get(key);
    }

    /** Sets (or, for <code>null</code>, removes) an own attribute. */
    public void setAttribute(String key, String value) {
        if (value == null)
            attributes.remove(key);
        else
            attributes.put(key, value);
    }

    public Map<String, String> getOwnAttributes() {
        return attributes;
    }

    protected boolean getBooleanAttribute(String key, boolean defaultValue) {
        String v = getAttribute(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v.trim());
    }

    /**
     * Creates the class named by an attribute through the build definitions' element that names it
     * (this object's or a super-class's).
     *
     * @return the new instance, or <code>null</code> when no element names a class
     */
    public Object createExecutable(String attribute) throws CoreException {
        for (BuildObject o = this; o != null; o = o.getSuperObject()) {
            if (o.element != null && o.element.getAttribute(attribute) != null)
                return o.element.createExecutableExtension(attribute);
        }
        return null;
    }

    /** @return whether an element of this object or a super-class names a class in the attribute */
    public boolean hasExecutable(String attribute) {
        for (BuildObject o = this; o != null; o = o.getSuperObject()) {
            if (o.element != null && o.element.getAttribute(attribute) != null)
                return true;
        }
        return false;
    }

    /** Reads the attributes of a build definitions' element. */
    protected void readAttributes(IConfigurationElement el) {
        this.element = el;
        for (String n : el.getAttributeNames()) {
            if ("id".equals(n) || "name".equals(n)) //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            if ("superClass".equals(n)) { //$NON-NLS-1$
                superClassId = el.getAttribute(n);
                continue;
            }
            attributes.put(n, el.getAttribute(n));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
