// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.Option: plain host model.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An option. Its value is its own one, else the super-class's, else the default of its type
 * (false, the default enumerated value, "" or an empty list). A build definitions' option takes its
 * own value from <code>value</code>, <code>defaultValue</code> or its <code>listOptionValue</code>
 * children; its enumerated values from its <code>enumeratedOptionValue</code> children.
 */
public class Option extends BuildObject implements IOption {

    /** An enumerated value. */
    public static final class EnumValue {
        public final String id;
        public final String name;
        public final String command;
        public final boolean isDefault;

        public EnumValue(String id, String name, String command, boolean isDefault) {
            this.id = id;
            this.name = name;
            this.command = command;
            this.isDefault = isDefault;
        }
    }

    private static final String[] TYPE_NAMES = { "boolean", "enumerated", "string", "stringList", "includePath", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            "definedSymbols", "libs", "userObjs", "includeFiles", "libPaths", "libFiles", "symbolFiles" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

    private HoldsOptions holder;
    private Option superClass;
    /** Own value: Boolean, String or List of String; <code>null</code> when not set. */
    private Object value;
    private final List<EnumValue> enumValues = new ArrayList<EnumValue>();

    public Option(HoldsOptions holder, Option superClass, String id, String name, boolean isExtensionElement) {
        super(id, name, isExtensionElement);
        this.holder = holder;
        this.superClass = superClass;
    }

    /** Reads a build definitions' option element. */
    public Option(HoldsOptions holder, IConfigurationElement el) {
        this(holder, null, el.getAttribute("id"), el.getAttribute("name"), true); //$NON-NLS-1$ //$NON-NLS-2$
        readAttributes(el);
        for (IConfigurationElement ev : el.getChildren("enumeratedOptionValue")) //$NON-NLS-1$
            enumValues.add(new EnumValue(ev.getAttribute("id"), ev.getAttribute("name"), ev.getAttribute("command"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    Boolean.parseBoolean(ev.getAttribute("isDefault")))); //$NON-NLS-1$
        IConfigurationElement[] lv = el.getChildren("listOptionValue"); //$NON-NLS-1$
        if (lv.length > 0) {
            List<String> l = new ArrayList<String>();
            for (IConfigurationElement v : lv)
                if (!Boolean.parseBoolean(v.getAttribute("builtIn"))) //$NON-NLS-1$
                    l.add(v.getAttribute("value")); //$NON-NLS-1$
            value = l;
        }
    }

    /** Turns the <code>value</code>/<code>defaultValue</code> attribute into the own value once the type is known. */
    void resolveDefault() {
        if (value != null)
            return;
        String v = attributes.get("value"); //$NON-NLS-1$
        if (v == null)
            v = attributes.get("defaultValue"); //$NON-NLS-1$
        if (v == null)
            return;
        int type = typeOrString();
        if (type == BOOLEAN)
            value = Boolean.valueOf(v.trim());
        else if (type == STRING || type == ENUMERATED)
            value = v;
        else if (v.length() > 0)
            value = new ArrayList<String>(Arrays.asList(v));
    }

    @Override
    protected BuildObject getSuperObject() {
        return superClass;
    }

    public void setSuperClass(Option superClass) {
        this.superClass = superClass;
    }

    @Override
    public IOption getSuperClass() {
        return superClass;
    }

    @Override
    public IHoldsOptions getOptionHolder() {
        return holder;
    }

    @Override
    public IBuildObject getParent() {
        return holder;
    }

    public void setOptionHolder(HoldsOptions holder) {
        this.holder = holder;
    }

    public List<EnumValue> getEnumValues() {
        if (!enumValues.isEmpty() || superClass == null)
            return enumValues;
        return superClass.getEnumValues();
    }

    public List<EnumValue> getOwnEnumValues() {
        return enumValues;
    }

    private int typeOrString() {
        try {
            return getValueType();
        } catch (BuildException e) {
            return STRING;
        }
    }

    private static boolean isListType(int type) {
        return type >= STRING_LIST;
    }

    /** @return whether the option has an own value */
    public boolean hasOwnValue() {
        return value != null;
    }

    /** @return the own value, or <code>null</code> */
    public Object getOwnValue() {
        return value;
    }

    @Override
    public Object getValue() {
        Object v = value;
        if (v == null && superClass != null)
            return superClass.getValue();
        if (v == null) {
            int type = typeOrString();
            if (type == BOOLEAN)
                return Boolean.FALSE;
            if (type == ENUMERATED) {
                List<EnumValue> evs = getEnumValues();
                for (EnumValue ev : evs)
                    if (ev.isDefault)
                        return ev.id;
                return evs.isEmpty() ? "" : evs.get(0).id; //$NON-NLS-1$
            }
            if (isListType(type))
                return new ArrayList<String>();
            return ""; //$NON-NLS-1$
        }
        if (v instanceof List<?>)
            return new ArrayList<Object>((List<?>) v);
        return v;
    }

    @Override
    public Object getDefaultValue() {
        Option o = this;
        while (o != null && !o.isExtensionElement)
            o = o.superClass;
        if (o == null) {
            Object v = value;
            value = null;
            try {
                return getValue();
            } finally {
                value = v;
            }
        }
        return o.getValue();
    }

    /**
     * Sets the own value: Boolean (or "true"/"false") for a boolean option, String for a string or
     * enumerated one, String[] or List for a list one; <code>null</code> removes it.
     */
    public void setValue(Object newValue) throws BuildException {
        if (newValue == null) {
            value = null;
            return;
        }
        int type = getValueType();
        if (type == BOOLEAN) {
            if (newValue instanceof Boolean)
                value = newValue;
            else if (newValue instanceof String)
                value = Boolean.valueOf(((String) newValue).trim());
            else
                throw badType();
        } else if (type == STRING || type == ENUMERATED) {
            if (!(newValue instanceof String))
                throw badType();
            value = newValue;
        } else {
            List<String> l = new ArrayList<String>();
            if (newValue instanceof String[])
                l.addAll(Arrays.asList((String[]) newValue));
            else if (newValue instanceof List<?>)
                for (Object o : (List<?>) newValue)
                    l.add(String.valueOf(o));
            else if (newValue instanceof String)
                l.add((String) newValue);
            else
                throw badType();
            value = l;
        }
    }

    /** Sets the own value as read from storage, without a type check. */
    public void setRawValue(Object v) {
        value = v;
    }

    private BuildException badType() {
        return new BuildException("Bad value type for option " + getId()); //$NON-NLS-1$
    }

    @Override
    public String getCommand() {
        String c = getAttribute("command"); //$NON-NLS-1$
        return c == null ? "" : c; //$NON-NLS-1$
    }

    @Override
    public String getCommandFalse() {
        String c = getAttribute("commandFalse"); //$NON-NLS-1$
        return c == null ? "" : c; //$NON-NLS-1$
    }

    private EnumValue findEnum(String id) throws BuildException {
        int type = getValueType();
        if (type != ENUMERATED)
            throw badType();
        for (EnumValue ev : getEnumValues())
            if (ev.id.equals(id))
                return ev;
        return null;
    }

    @Override
    public String getCommand(String id) throws BuildException {
        return getEnumCommand(id);
    }

    @Override
    public String getEnumCommand(String id) throws BuildException {
        EnumValue ev = findEnum(id);
        return ev == null || ev.command == null ? "" : ev.command; //$NON-NLS-1$
    }

    @Override
    public String getEnumName(String id) throws BuildException {
        EnumValue ev = findEnum(id);
        return ev == null || ev.name == null ? "" : ev.name; //$NON-NLS-1$
    }

    @Override
    public String getEnumeratedId(String name) throws BuildException {
        if (getValueType() != ENUMERATED)
            throw badType();
        for (EnumValue ev : getEnumValues())
            if (ev.name != null && ev.name.equals(name))
                return ev.id;
        return null;
    }

    @Override
    public String[] getApplicableValues() {
        List<String> names = new ArrayList<String>();
        for (EnumValue ev : getEnumValues())
            names.add(ev.name);
        return names.toArray(new String[names.size()]);
    }

    @Override
    public boolean getBooleanValue() throws BuildException {
        if (getValueType() != BOOLEAN)
            throw badType();
        return ((Boolean) getValue()).booleanValue();
    }

    @Override
    public String getStringValue() throws BuildException {
        int type = getValueType();
        if (type != STRING && type != ENUMERATED)
            throw badType();
        return (String) getValue();
    }

    @Override
    @SuppressWarnings("unchecked")
    public String[] getStringListValue() throws BuildException {
        if (!isListType(getValueType()))
            throw badType();
        List<String> l = (List<String>) getValue();
        return l.toArray(new String[l.size()]);
    }

    @Override
    public int getValueType() throws BuildException {
        String t = getAttribute("valueType"); //$NON-NLS-1$
        if (t == null)
            return STRING;
        for (int i = 0; i < TYPE_NAMES.length; i++)
            if (TYPE_NAMES[i].equals(t.trim()))
                return i;
        throw new BuildException("Unknown value type '" + t + "' of option " + getId()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public int getBasicValueType() throws BuildException {
        int type = getValueType();
        return isListType(type) ? STRING_LIST : type;
    }

    @Override
    public String getCategoryId() {
        return getAttribute("category"); //$NON-NLS-1$
    }

    /** @return the value type's name as in the build definitions */
    public static String typeName(int type) {
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : null;
    }
}
