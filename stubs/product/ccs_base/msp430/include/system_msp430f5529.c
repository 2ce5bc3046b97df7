/* Product installation stand-in: device system source of MSP430F5529 (copied into new projects, built). */
#include "msp430f5529.h"

static int system_initialized;

void system_init(void)
{
    system_initialized = 1;
}

const char *system_device_name(void)
{
    return system_initialized ? DEVICE_NAME : "";
}
