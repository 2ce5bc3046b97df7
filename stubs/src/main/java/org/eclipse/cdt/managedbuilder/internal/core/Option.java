// Stand-in for the Eclipse CDT type org.eclipse.cdt.managedbuilder.internal.core.Option (plain host model).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An option. Value: own, else the super-class's, else the type's default (false; the
 * <code>isDefault</code> enumerated value, else the first; ""; an empty list). A build definitions'
 * option takes its own value from <code>value</code>/<code>defaultValue</code> or its
 * <code>listOptionValue</code> children, its enumerated values from <code>enumeratedOptionValue</code>.
 */
public class Option extends BuildObject implements IOption {

    /**
     * Only these twelve value type names are known; CDT also has the tree type and the undef* list
     * types (such as undefIncludePath), for which getValueType throws here.
     */
    static final List<String> TYPES = List.of("boolean", "enumerated", "string", "stringList", "includePath",
            "definedSymbols", "libs", "userObjs", "includeFiles", "libPaths", "libFiles", "symbolFiles");

    private final HoldsOptions holder;
    private Option superClass;
    /** Own value: Boolean, String or List of String. */
    private Object value;
    /** Enumerated values: id, name, command, isDefault. */
    private final List<String[]> enumValues = new ArrayList<String[]>();
    private IOptionApplicability applicabilityCalculator;

    public Option(HoldsOptions holder, Option superClass, String id, String name, boolean isExtensionElement) {
        super(id, name, isExtensionElement);
        this.holder = holder;
        this.superClass = superClass;
    }

    Option(HoldsOptions holder, IConfigurationElement el) {
        this(holder, null, el.getAttribute("id"), el.getAttribute("name"), true);
        read(el);
        for (IConfigurationElement ev : el.getChildren("enumeratedOptionValue"))
            enumValues.add(new String[] { ev.getAttribute("id"), ev.getAttribute("name"), ev.getAttribute("command"),
                    ev.getAttribute("isDefault") });
        List<String> l = new ArrayList<String>();
        // Every listOptionValue child goes into the own value, with its builtIn attribute ignored;
        // CDT keeps built-in entries apart, returned by getBuiltIns, rather than in the value.
        for (IConfigurationElement v : el.getChildren("listOptionValue"))
            l.add(v.getAttribute("value"));
        if (!l.isEmpty())
            value = l;
    }

    /** Turns <code>value</code>/<code>defaultValue</code> into the own value (once super-classes are known). */
    void resolveDefault() {
        // Both attributes feed the own value, with value taking precedence; CDT keeps defaultValue
        // apart as the option's default, returned by getDefaultValue.
        String v = attributes.containsKey("value") ? attributes.get("value") : attributes.get("defaultValue");
        if (value == null && v != null)
            setRawValue(v);
    }

    /** Sets the own value from text as stored (a list value from a list). */
    public void setRawValue(Object v) {
        int type = type();
        value = type == BOOLEAN && v instanceof String ? Boolean.valueOf(((String) v).trim())
                : type > STRING && v instanceof String ? new ArrayList<String>(List.of((String) v)) : v;
    }

    @Override
    public BuildObject getSuperObject() {
        return superClass;
    }

    void setSuperClass(Option s) {
        superClass = s;
    }

    @Override
    public IOption getSuperClass() {
        return superClass;
    }

    @Override
    public IHoldsOptions getOptionHolder() {
        return holder;
    }

    private List<String[]> enums() {
        return enumValues.isEmpty() && superClass != null ? superClass.enums() : enumValues;
    }

    private int type() {
        try {
            return getValueType();
        } catch (BuildException e) {
            return STRING;
        }
    }

    /** @return the own value, or <code>null</code> */
    public Object getOwnValue() {
        return value;
    }

    @Override
    public Object getValue() {
        if (value == null && superClass != null)
            return superClass.getValue();
        if (value instanceof List<?>)
            return new ArrayList<Object>((List<?>) value);
        if (value != null)
            return value;
        int type = type();
        if (type == BOOLEAN)
            return Boolean.FALSE;
        if (type > STRING)
            return new ArrayList<String>();
        if (type == ENUMERATED)
            for (String[] e : enums())
                if ("true".equals(e[3]))
                    return e[0];
        return type == ENUMERATED && !enums().isEmpty() ? enums().get(0)[0] : "";
    }

    /** Sets the own value: Boolean (or "true"/"false"), String, or String[]/List (or one String) for a list type. */
    public void setValue(Object v) throws BuildException {
        int type = getValueType();
        if (v instanceof String || type == BOOLEAN && v instanceof Boolean)
            setRawValue(v);
        else if (type > STRING && v instanceof String[])
            value = new ArrayList<String>(Arrays.asList((String[]) v));
        else if (type > STRING && v instanceof List<?>)
            value = new ArrayList<Object>((List<?>) v);
        else
            throw new BuildException("Bad value type for option " + id);
    }

    @Override
    public String getCommand() {
        return getAttribute("command", "");
    }

    @Override
    public String getCommandFalse() {
        return getAttribute("commandFalse", "");
    }

    private String enumPart(int key, String match, int part) throws BuildException {
        if (getValueType() != ENUMERATED)
            throw new BuildException("Not an enumerated option: " + id);
        for (String[] e : enums())
            if (match.equals(e[key]))
                return e[part] == null ? "" : e[part];
        return null;
    }

    @Override
    public String getCommand(String id) throws BuildException {
        return getEnumCommand(id);
    }

    @Override
    public String getEnumCommand(String id) throws BuildException {
        String c = enumPart(0, id, 2);
        return c == null ? "" : c;
    }

    @Override
    public String getEnumName(String id) throws BuildException {
        String n = enumPart(0, id, 1);
        return n == null ? "" : n;
    }

    @Override
    public String getEnumeratedId(String name) throws BuildException {
        return enumPart(1, name, 0);
    }

    @Override
    public String[] getApplicableValues() {
        return enums().stream().map(e -> e[1]).toArray(String[]::new);
    }

    @Override
    public boolean getBooleanValue() throws BuildException {
        if (getValueType() != BOOLEAN)
            throw new BuildException("Not a boolean option: " + id);
        return (Boolean) getValue();
    }

    @Override
    public String getStringValue() throws BuildException {
        if (getValueType() != STRING && getValueType() != ENUMERATED)
            throw new BuildException("Not a string option: " + id);
        return (String) getValue();
    }

    @Override
    public synchronized IOptionApplicability getApplicabilityCalculator() {
        try {
            if (applicabilityCalculator == null)
                applicabilityCalculator = (IOptionApplicability) createExecutable("applicabilityCalculator");
        } catch (CoreException e) {
            ManagedBuildManager.log(e);
        }
        return applicabilityCalculator;
    }

    @Override
    public int getValueType() throws BuildException {
        String t = getAttribute("valueType", "string");
        int type = TYPES.indexOf(t.trim());
        if (type < 0)
            throw new BuildException("Unknown value type " + t + " of option " + id);
        return type;
    }
}
