/* Product installation stand-in: device header of MSP430F5529 (copied into new projects). */
#ifndef MSP430F5529_H
#define MSP430F5529_H

#define DEVICE_NAME "MSP430F5529"

void system_init(void);
const char *system_device_name(void);

#endif
