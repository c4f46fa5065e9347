/*
 * Four payment protocols: EP2, EV, VM and V3CXML.
 */
package com.velneria.timapi.constants;

public enum PaymentProtocol {
    EP2,
    EV,
    VM,
    V3CXML
}
