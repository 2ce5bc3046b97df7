/* Product installation stand-in: linker command file of MSP430F5529 (memory layout only; the stand-in linker ignores it). */
/* MEMORY
{
    FLASH  : origin = 0x4400, length = 0xBB80
    RAM    : origin = 0x2400, length = 0x2000
} */
