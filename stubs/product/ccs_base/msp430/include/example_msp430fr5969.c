/* Product installation stand-in: example program of MSP430FR5969 (copied into new projects, excluded from the build). */
#include <stdio.h>
#include "msp430fr5969.h"

int main(void)
{
    system_init();
    printf("%s\n", system_device_name());
    return 0;
}
