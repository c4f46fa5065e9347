/*
 * Five Cvm values: PIN, PIN with signature, signature, on device, or NO_CVM.
 */
package com.velneria.timapi.constants;

public enum Cvm {
    PIN,
    PIN_SIGNATURE,
    SIGNATURE,
    ON_DEVICE,
    NO_CVM
}
