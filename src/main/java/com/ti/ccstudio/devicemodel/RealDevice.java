package com.ti.ccstudio.devicemodel;

import java.util.Properties;

/**
 * A device with a part number.
 */
public class RealDevice extends Device {

    RealDevice(Properties description) {
        super(description);
    }

    @Override
    public boolean isReal() {
        return true;
    }

    /** @return the part number. */
    public String getPartNumber() {
        return get("partNumber"); //$NON-NLS-1$
    }
}
