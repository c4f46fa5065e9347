/*
 * Four dialog functions: signature capture, dialog display, card commands and printing on the
 * terminal.
 */
package com.velneria.timapi.constants;

public enum DialogFunctions {
    SHOW_SIGNATURE_CAPTURE,
    SHOW_DIALOG,
    SEND_CARD_COMMAND,
    PRINT_ON_TERMINAL
}
