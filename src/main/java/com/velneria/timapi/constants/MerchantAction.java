/*
 * Two merchant actions: signature or none.
 */
package com.velneria.timapi.constants;

public enum MerchantAction {
    SIGNATURE,
    NONE
}
