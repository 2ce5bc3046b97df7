/* Product installation stand-in: device header of MSP430FR5969 (copied into new projects). */
#ifndef MSP430FR5969_H
#define MSP430FR5969_H

#define DEVICE_NAME "MSP430FR5969"

void system_init(void);
const char *system_device_name(void);

#endif
