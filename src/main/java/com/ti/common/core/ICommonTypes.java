package com.ti.common.core;

/**
 * Common enumerations shared by the project model, the device model and the build tools.
 */
public interface ICommonTypes {

    /**
     * The code generation tool chains. The declaration order is the order in which tool types
     * are probed during tool discovery.
     */
    enum ToolChain {
        /** The TI code generation tools. */
        TI,
        /** The GNU code generation tools. */
        GNU
    }

    /**
     * The device families.
     */
    enum DeviceFamily {
        MSP430,
        MSP432
    }

    /**
     * The CPU variants of a device.
     */
    enum DeviceVariant {
        MSP430,
        MSP430X
    }

    /**
     * The byte order of the generated code.
     */
    enum Endianness {
        LITTLE,
        BIG
    }

    /**
     * The object file format of the generated code.
     */
    enum OutputFormat {
        COFF,
        ELF
    }
}
