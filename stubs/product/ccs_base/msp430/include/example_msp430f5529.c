/* Product installation stand-in: example program of MSP430F5529 (copied into new projects, excluded from the build). */
#include <stdio.h>
#include "msp430f5529.h"

int main(void)
{
    system_init();
    printf("%s\n", system_device_name());
    return 0;
}
