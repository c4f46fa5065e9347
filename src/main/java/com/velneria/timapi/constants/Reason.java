/*
 * Ten reasons, from OK, CORR and STOP through card reader, auto confirm and timeout to the code
 * and PIN OK or NOK pairs.
 */
package com.velneria.timapi.constants;

public enum Reason {
    OK,
    CORR,
    STOP,
    CARD_READER,
    AUTO_CONFIRM,
    TIMEOUT,
    CODE_OK,
    CODE_NOK,
    PIN_OK,
    PIN_NOK
}
