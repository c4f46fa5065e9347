package com.velneria.timapi.constants;

/**
 * Type of a request
 */
public enum RequestType {
    /** Establish server connection **/
    CONNECT,
    /**
     * ACTIVATE and DEACTIVATE further down are separate constants with no comment of their own.
     * Ordinals follow declaration order, so ACTIVATE is 1, right after CONNECT at 0.
     */
    ACTIVATE,
    /** Request application information data **/
    APPLICATION_INFORMATION,
    /** Request and display available accounts balance **/
    BALANCE,
    /** Change/read settings **/
    CHANGE_SETTINGS,
    /** Send new transaction related data **/
    COMMIT,
    /** Generic counter request **/
    COUNTER_REQUEST,
    /**
     * DEACTIVATE sits between COUNTER_REQUEST and DCC_RATES and holds ordinal 7; moving it, or
     * inserting a constant above it, changes that number.
     */
    DEACTIVATE,
    /** Ask for currency exchange rates **/
    DCC_RATES,
	/** Request the hardware information **/
    HARDWARE_INFORMATION,
    /** Start a payment transaction **/
    INIT_TRANSACTION,
    /** Log into the terminal with a username and password **/
    LOGIN,
    /** End the currently logged in user session **/
    LOGOUT,
    /** Reboot the TIM API server **/
    REBOOT,
    /** Generic reconciliation request **/
    RECONCILIATION,
    /** Request receipt data **/
    RECEIPT_REQUEST,
    /** Read configured settings; the data will be passed in the deferred response **/
    RECONFIG,
    /** Used to stop ongoing transaction **/
    ROLLBACK,
    /** Request information about the software updates, ROM versions, and kernel versions **/
    SYSTEM_INFORMATION,
    /** Start an asynchronous software download request and return before the update is completed **/
    SOFTWARE_UPDATE,
    /**
     * TRANSACTION is a constant of its own, apart from INIT_TRANSACTION. It has ordinal 20, and
     * the blank line after it does not restart numbering: CLOSE_READER is 21.
     */
    TRANSACTION,

	/** Close the card reader **/
	CLOSE_READER,
	/** Open the card reader **/
    OPEN_READER,
	/** This call shall eliminate and/or reset all modules that maintain usages of card data (MSR dll) **/
    EJECT_CARD,
	/** Enter maintenance mode **/
    OPEN_MAINTENANCE_WINDOW,
	/** Leave maintenance mode **/
    CLOSE_MAINTENANCE_WINDOW,
	/** This message triggers the activation of the display based application which is responsible for the service menu **/
    ACTIVATE_SERVICE_MENU,
	/** Request to start a dialog mode to display special screens as part of an ECR integration **/
    OPEN_DIALOG_MODE,
	/** Request to end a dialog mode **/
    CLOSE_DIALOG_MODE,
	/** Suspend the ongoing dialog and start a signature capture **/
    SHOW_SIGNATURE_CAPTURE,
	/** Show a dialog on connected secondary device **/
    SHOW_DIALOG,
	/** Send an ECR defined command to the card (application) **/
    SEND_CARD_COMMAND,

	/** Transmits a basket or starts a new collection **/
    LOYALTY_DATA,
	/** Single request for start a check-out session for merchant functionalities **/
    START_CHECKOUT,
	/** Close check-out session for a merchant **/
    FINISH_CHECKOUT,
	/** Send basket data for VAS programs with dialog processing **/
    PROVIDE_LOYALTY_BASKET,
	/** Send negotiation results to terminal **/
    PROVIDE_VAS_RESULT,
	/** Requests the balance of an loyalty account **/
    BALANCE_INQUIRY,
	/** This is an extra operation for mobile lookup, or receiving Barcodes via Bluetooth **/
    REQUEST_ALIAS,

	/** Print a text using the terminal printer **/
	PRINT_ON_TERMINAL
}
