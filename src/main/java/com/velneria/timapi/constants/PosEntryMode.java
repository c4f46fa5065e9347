/*
 * Nineteen POS entry modes, from UNSPECIFIED and manual entry through mag stripe and its
 * fallbacks, ICC, QR codes and e-commerce to contactless.
 */
package com.velneria.timapi.constants;

public enum PosEntryMode {
    UNSPECIFIED,
    MANUAL,
    MAG_STRIPE_INCOMPLETE,
    BAR_CODE,
    OCR,
    ICC,
    REFERENCE_BASED,
    BLUETOOTH_LOW_ENERGY,
    QRC_ON_TERMINAL,
    QRC_ON_MOBILE,
    TOKEN_BASED_ECOMMERCE,
    MAG_STRIPE,
    MAG_STRIPE_FALLBACK,
    MAG_STRIPE_FALLBACK_AGAIN,
    MAG_STRIPE_FALLBACK_ICC_FAIL,
    EMERGENCY_DATA_ENTRY,
    ECOMMERCE,
    CTLESS_ICC,
    CTLESS_MAG_STRIGE
}
