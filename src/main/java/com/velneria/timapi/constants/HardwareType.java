/*
 * Ten hardware types: the terminal, the EFT application, a PIN pad, three reader kinds and four
 * adapter kinds.
 */
package com.velneria.timapi.constants;

public enum HardwareType {
    TERMINAL,
    EFT_APPLICATION,
    PIN_PAD,
    CONTACT_READER,
    CONTACTLESS_READER,
    MAG_STRIPE_READER,
    WIFI_ADAPTER,
    LAN_ADAPTER,
    BLUETOOTH_ADAPTER,
    MOBILE_ADAPTER
}
