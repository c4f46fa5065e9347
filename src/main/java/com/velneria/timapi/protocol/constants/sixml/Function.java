/*
 * Lists the protocol's function names, with each constant carrying the exact string used for it on
 * the wire, and looks constants up from that string. The two lookups differ only in how they
 * report a string that matches no constant: withValue throws and withValueIfValid returns null.
 */
package com.velneria.timapi.protocol.constants.sixml;

public enum Function {
    TERMINAL_STATUS("TerminalStatus"),
    FEATURE_REQUEST("FeatureRequest"),
    SYSTEM_INFORMATION("SystemInformation"),
    APPLICATION_INFORMATION("ApplicationInformation"),
    HARDWARE_INFORMATION("HardwareInformation"),
    KEEP_ALIVE("KeepAlive"),
    LICENSE_CHANGED("LicenseChanged"),
    LOGIN("Login"),
    LOGOUT("Logout"),
    RECONFIG("Reconfig"),
    REBOOT("Reboot"),
    SOFTWARE_UPDATE("SoftwareUpdate"),
    CHANGE_SETTINGS("ChangeSettings"),
    ACTIVATE("Activate"),
    DEACTIVATE("Deactivate"),
    COUNTER_REQUEST("CounterRequest"),
    RECONCILIATION("Reconciliation"),
    BALANCE("Balance"),
    DCC_RATES("DccRates"),
    CANCEL("Cancel"),
    PURCHASE("Purchase"),
    CREDIT("Credit"),
    REVERSAL("Reversal"),
    COMMIT("Commit"),
    ROLLBACK("Rollback"),
    RECEIPT_REQUEST("ReceiptRequest"),
    ERROR("Error"),
    PRE_AUTHORIZATION("PreAuthorization"),
    FINALIZE_PURCHASE("FinalizePurchase"),
    INIT_TRANSACTION("InitTransaction"),
    CLOSE_READER("CloseReader"),
    OPEN_READER("OpenReader"),
    EJECT_CARD("EjectCard"),
    OPEN_MAINTENANCE_WINDOW("OpenMaintenanceWindow"),
    HOLD_COMMIT("HoldCommit"),
    CLOSE_MAINTENANCE_WINDOW("CloseMaintenanceWindow"),
    ACTIVATE_SERVICE_MENU("ActivateServiceMenu"),
    AMT_ADJUSTMENT("AmtAdjustment"),
    BALANCE_INQUIRY("BalanceInquiry"),
    CASH_ADVANCE("CashAdvance"),
    PURCHASE_FORCED_ACCEPTANCE("PurchaseForcedAcceptance"),
    PURCHASE_WITH_CASHBACK("PurchaseWithCashback"),
    PURCHASE_PHONE_AUTHORIZED("PurchasePhoneAuthorized"),
    PURCHASE_PHONE_ORDERED("PurchasePhoneOrdered"),
    PURCHASE_MAIL_ORDERED("PurchaseMailOrdered"),
    GIRO("Giro"),
    COMBINED("Combined"),
    AUTHORIZE_CREDIT("AuthorizeCredit"),
    AUTHORIZE_DEPOSIT("AuthorizeDeposit"),
    OPEN_DIALOG_MODE("OpenDialogMode"),
    CLOSE_DIALOG_MODE("CloseDialogMode"),
    SHOW_SIGNATURE_CAPTURE("ShowSignatureCapture"),
    SHOW_DIALOG("ShowDialog"),
    SEND_CARD_COMMAND("SendCardCommand"),
    PRINT_ON_TERMINAL("PrintOnTerminal"),
    TRANSMIT_LOG("TransmitLog"),
    SCREENSHOT("Screenshot"),
    RESERVATION("Reservation"),
    ADJUST_RESERVATION("AdjustReservation"),
    CANCEL_RESERVATION("CancelReservation"),
    PURCHASE_RESERVATION("PurchaseReservation"),
    PURCHASE_RESERVATION_PHONE_AUTHORIZED("PurchaseReservationPhoneAuthorized"),
    LOAD_VOUCHER("LoadVoucher"),
    COLLECT_POINTS("CollectPoints"),
    LOYALTY_DATA("LoyaltyData"),
    START_CHECKOUT("StartCheckout"),
    FINISH_CHECKOUT("FinishCheckout"),
    PROVIDE_LOYALTY_BASKET("ProvideLoyaltyBasket"),
    VAS_INFO("VasInfo"),
    PROVIDE_VAS_RESULT("ProvideVasResult");

    /**
     * Holds the exact, case-sensitive wire name. The lookups compare against it with equals, so
     * "purchase" matches nothing.
     */
    public final String value;

    private Function(String value) {
        this.value = value;
    }

    /**
     * Scans all constants in declaration order and returns the one whose value equals the
     * argument; since all values differ, at most one can match. It throws IllegalArgumentException
     * with no message when nothing matches, including for null, because value.equals(null) is
     * false.
     */
    public static Function withValue(String value) {
        for (Function function : Function.values()) {
            if (function.value.equals(value))
                return function;
        }

        throw new IllegalArgumentException();
    }

    /**
     * Runs the same scan as withValue but returns null for an unknown or null string, so callers
     * must check the result before using it.
     */
    public static Function withValueIfValid(String value) {
        for (Function function : Function.values()) {
            if (function.value.equals(value))
                return function;
        }

        return null;
    }
}
