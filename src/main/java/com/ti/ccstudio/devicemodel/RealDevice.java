package com.ti.ccstudio.devicemodel;

import java.util.Properties;

/**
 * A device with a part number, as opposed to a generic device of a family.
 */
public class RealDevice extends Device {

    private final String partNumber;

    /**
     * Creates a real device from its description.
     *
     * @param description the device description.
     */
    protected RealDevice(Properties description) {
        super(description);
        this.partNumber = trimToNull(description.getProperty("partNumber")); //$NON-NLS-1$
    }

    @Override
    public boolean isReal() {
        return true;
    }

    /**
     * Returns the part number of the device.
     *
     * @return the part number.
     */
    public String getPartNumber() {
        return partNumber;
    }
}
