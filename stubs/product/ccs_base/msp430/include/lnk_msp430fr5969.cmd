/* Product installation stand-in: linker command file of MSP430FR5969 (memory layout only; the stand-in linker ignores it). */
/* MEMORY
{
    FRAM   : origin = 0x4400, length = 0xBB80
    RAM    : origin = 0x1C00, length = 0x0800
} */
