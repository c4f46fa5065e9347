/*
 * Fixed set of 23 administrative functions, spanning login and logout, reboot and software update,
 * reconciliation and balance, dialog mode, reader control and maintenance windows.
 */
package com.velneria.timapi.constants;

public enum AdminFunctions {
    LOGIN,
    LOGOUT,
    RECONFIG,
    REBOOT,
    SOFTWARE_UPDATE,
    ACTIVATE,
    DEACTIVATE,
    COUNTER_REQUEST,
    RECONCILIATION,
    BALANCE,
    OPEN_DIALOG_MODE,
    CLOSE_DIALOG_MODE,
    TRANSMIT_LOG,
    START_READER_CLEANING,
    DCC_RATES,
    CHANGE_SETTINGS,
    RECEIPT_REQUEST,
    CLOSE_READER,
    OPEN_READER,
    EJECT_CARD,
    OPEN_MAINTENANCE_WINDOW,
    CLOSE_MAINTENANCE_WINDOW,
    ACTIVATE_SERVICE_MENU
}
