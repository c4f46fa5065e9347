/*
 * Fixed set of 35 brand identifiers; declaration order fixes each constant's ordinal and the order
 * in which values() returns them.
 */
package com.velneria.timapi.constants;

public enum BrandBarBrand {
    ALIPAY,
    AMEX,
    BONUSCARD,
    CASH,
    CONFORAMA,
    COOP_MOBILE,
    CUP,
    DINERS,
    DINER_CLUB,
    DIPLOMATKARTE,
    FREI_UND_FLOTT,
    JCB,
    LEBARA,
    LYCA_MOBILE,
    MAESTRO,
    MASTER_CARD,
    MBUDGET_MC,
    MCARD,
    MEDIA_MARKT,
    MY_ONE,
    SALT,
    PHARMACARD,
    PHONECARD,
    POST_CARD,
    POWER_CARD,
    REKA,
    SUNRISE,
    SUPERCARD_PLUS,
    SWISSCOM,
    VISA,
    VISA_ELECTRON,
    VPAY,
    WE_CHAT,
    WIR_CARD,
    YALLO
}
