package com.ti.common.core;

/** Common enumerations of the project model, the device model and the build tools. */
public interface ICommonTypes {

    /** The code generation tool chains, in the order tool discovery probes them. */
    enum ToolChain {
        TI, GNU
    }

    /** The device families. */
    enum DeviceFamily {
        MSP430, MSP432
    }

    /** The CPU variants of a device. */
    enum DeviceVariant {
        MSP430, MSP430X
    }

    /** The byte order of the generated code. */
    enum Endianness {
        LITTLE, BIG
    }

    /** The object file format of the generated code. */
    enum OutputFormat {
        COFF, ELF
    }
}
