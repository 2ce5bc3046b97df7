package com.ti.ccstudio.devicemodel;

import com.ti.common.core.ICommonTypes;

import java.util.HashMap;
import java.util.Map;

/**
 * An instruction set architecture family, such as MSP430. There is one instance per family id, so
 * instances may be compared with <code>==</code> and used as map keys.
 */
public final class ISAFamily {

    private static final Map<String, ISAFamily> instances = new HashMap<String, ISAFamily>();

    private final String id;

    private ISAFamily(String id) {
        this.id = id;
    }

    /**
     * Returns the family with the given id, creating it on first use.
     *
     * @param id the family id as written in device descriptions, e.g. "MSP430".
     * @return the family, or null for a null or empty id.
     */
    public static synchronized ISAFamily getInstance(String id) {
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        id = id.trim();
        ISAFamily family = instances.get(id);
        if (family == null) {
            instances.put(id, family = new ISAFamily(id));
        }
        return family;
    }

    /**
     * Returns the id of the family; it starts the build-definition type tag.
     *
     * @return the id, e.g. "MSP430".
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the display name of the family.
     *
     * @return the name.
     */
    public String getName() {
        return id;
    }

    /**
     * Returns the device family constant of this ISA family.
     *
     * @return the constant of the same name, or null if there is none.
     */
    public ICommonTypes.DeviceFamily toCommonType() {
        for (ICommonTypes.DeviceFamily family : ICommonTypes.DeviceFamily.values()) {
            if (family.name().equals(id)) {
                return family;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return id;
    }
}
