/* Product installation stand-in: header of the MSP430 code generation tool stand-in (version 21.6.1.LTS). */
#ifndef CGT_VERSION_H
#define CGT_VERSION_H
#define CGT_VERSION "21.6.1.LTS"
#endif
