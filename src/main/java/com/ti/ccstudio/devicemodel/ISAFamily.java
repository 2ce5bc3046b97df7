package com.ti.ccstudio.devicemodel;

import com.ti.common.core.ICommonTypes;

import java.util.HashMap;
import java.util.Map;

/**
 * An instruction set architecture family, e.g. MSP430; one instance per id.
 */
public final class ISAFamily {

    private static final Map<String, ISAFamily> instances = new HashMap<String, ISAFamily>();

    private final String id;

    private ISAFamily(String id) {
        this.id = id;
    }

    /** @return the family of the given id (created on first use), or null for a null id. */
    public static synchronized ISAFamily getInstance(String id) {
        return id == null ? null : instances.computeIfAbsent(id.trim(), ISAFamily::new);
    }

    /** @return the id, e.g. "MSP430"; it starts the build-definition type tag. */
    public String getId() {
        return id;
    }

    /** @return the display name. */
    public String getName() {
        return id;
    }

    /** @return the device family constant of the same name, or null. */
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
