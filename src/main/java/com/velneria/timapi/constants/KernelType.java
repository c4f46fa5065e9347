/*
 * Nine kernel types: EMV contact, entry point, and KERNEL1 through KERNEL7.
 */
package com.velneria.timapi.constants;

public enum KernelType {
    EMV_CONTACT,
    ENTRY_POINT,
    KERNEL1,
    KERNEL2,
    KERNEL3,
    KERNEL4,
    KERNEL5,
    KERNEL6,
    KERNEL7
}
