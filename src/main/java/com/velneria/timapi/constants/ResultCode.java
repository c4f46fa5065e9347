package com.velneria.timapi.constants;

/**
 * Result code of performed operation
 */
public enum ResultCode {
	/** Success */
	OK,

	/** ECR cancelled the request */
	API_CANCEL_ECR,
	/** TIM API received an invalid response */
	API_INVALID_ANSWER,
	/** Request cannot be performed because of a missing or disabled feature (e.g. CVM) */                        
	API_DISABLED_FEATURE,
	/** Request cannot be performed because of login permissions */
	API_FUNCTION_DISALLOWED,
	/** Data cannot be written to a persistence storage */
	API_PERSISTENCY_PROBLEM,
	/** Remote server rejected the connection */
	API_CONNECT_FAIL_SERVER,
	/** Terminal rejected the connection */
	API_CONNECT_FAIL_TERMINAL,
	/** Server connection was lost in the middle of a transaction */
	API_CONNECTION_LOST_SERVER,
	/** Terminal connection was lost in the middle of a transaction */
	API_CONNECTION_LOST_TERMINAL,
	/** TIMAPI disconnected ethernet interface to the terminal */
	ETHERNET_DISCONNECTED,
	/** TIMAPI disconnected RS232 interface to the terminal */
	RS232_DISCONNECTED,
	/** The request to the server timed out */
	API_TIMEOUT_SERVER,
	/** The request to the terminal timed out */
	API_TIMEOUT_TERMINAL,
	/** The server compatibility exception; the response caused the failure */
	SERVER_INVALID_ANSWER,
	/** The server compatibility exception; the request caused the failure */
	SERVER_INVALID_REQUEST,
	/** The server compatibility exception; the missing or disabled feature is the reason of the failure */
	SERVER_DISABLED_FEATURE,
	/** The server compatibility exception; the requested transaction failed due to the inability to write to a persistence storage */
	SERVER_PERSISTENCY_PROBLEM,
	/** The server compatibility exception; Terminal rejected the connection */
	SERVER_CONNECT_FAIL_TERMINAL,
	/** The server compatibility exception; The terminal connection was lost in the middle of a transaction */
	SERVER_CONNECTION_LOST_TERMINAL,
	/** The server compatibility exception; The request to the terminal timed out */
	SERVER_TIMEOUT_TERMINAL,
	/** Contact chip reader unavailable */
	CCR_UNAVAILABLE,
	/** Magnetic stripe reader unavailable */
	MCR_UNAVAILABLE,
	/** Contactless reader unavailable */
	NFC_UNAVAILABLE,
	/** Display unavailable */
	DISPLAY_UNAVAILABLE,
	/** Pin pad unavailable */
	PIN_PAD_UNAVAILABLE,
	/** RS232 unavailable */
	RS232_UNAVAILABLE,
	/** RS232 not configured */
	RS232_NOT_CONFIGURED,
	/** Software installation failed */
	SW_INSTALLATION_FAILED,
	/** Software version not suitable */
	SW_VERSION_NOT_SUITABLE,
	/** Software authentication failed */
	SW_AUTHENTICATION_FAILED,
	/** Card reader error - contact chip reader */
	CARD_READER_ERROR_CCR,
	/** Card reader error - mag stripe reader */
	CARD_READER_ERROR_MCR,
	/** Card reader error - contactless reader */
	CARD_READER_ERROR_NFC,
	/** Card error - contact chip reader */
	CARD_ERROR_CCR,
	/** Card error - mag stripe reader */
	CARD_ERROR_MCR,
	/** Card error - contactless reader */
	CARD_ERROR_NFC,
	/** Card read error */
	CARD_READ_ERROR,
	/** Card reading timeout */
	CARD_READ_TIMEOUT,
	/** Card insertion timeout */
	CARD_INSERTION_TIMEOUT,
	/** Card reader keys lost */
	CARD_READER_KEYS_LOST,
	/** Card reader security error */
	CARD_READER_SECURITY_ERROR,
	/** Card timeout */
	CARD_TIMEOUT,
	/** Card not readable */
	CARD_NOT_READABLE,
	/** Invalid card data */
	CARD_INVALID_DATA,
	/** Card function not found */
	CARD_FUNCTION_NOT_FOUND,
	/** Card function not allowed */
	CARD_FUNCTION_NOT_ALLOWED,
	/** Card unexpectedly present in reader */
	CARD_UNEXPECTEDLY_PRESENT_IN_READER,
	/** Pin pad security error */
	PIN_PAD_SECURITY_ERROR,
	/** Pin pad tampered */
	PIN_PAD_TAMPERED,
	/** Pin pad keys lost */
	PIN_PAD_KEYS_LOST,
	/** Card holder canceled request */
	CARDHOLDER_STOP,
	/** Card holder timeout */
	CARDHOLDER_TIMEOUT,
	/** Card removed */
	CARD_REMOVED,
	/** Communication with the ECR timed out */
	TIM_TIMEOUT_ECR,
	/** Connection to host failed */
	TIM_CONNECT_FAIL_PAYMENT_HOST,
	/** Connection to host lost */
	TIM_CONNECTION_LOST_PAYMENT_HOST,
	/** Timeout waiting for response on RS232 communication */
	TIM_TIMEOUT_ANSWER_RS232,
	/** Could not communicate with TIM on the RS232 */
	TIM_COMMUNICATION_FAILURE,
	/** Configuration of TIM was missing or invalid */
	TIM_CONFIG_FAILURE,
	/** Generic TIM initialization failure */
	TIM_INIT_FAILURE,
	/** General error in XML data */
	SIXML_GENERAL_ERROR,
	/** Invalid messaging protocol */
	SIXML_INVALID_REQUEST,
	/** Cashier ID is incorrect */
	SIXML_WRONG_CASHIER,
	/** POI ID is incorrect */
	SIXML_WRONG_ECR_ID,
	/** POI response terminal transaction reference acknowledges a terminal request not known by the POI */
	SIXML_UNKNOWN_REFERENCE_NUMBER,
	/** The POI is not in a state in which it can handle the request */
	SIXML_WRONG_STATE,
	/** Controller is busy with another controller */
	BUSY_OTHER_CONTROLLER,
	/** Controller is in maintenance */
	BUSY_MAINTENANCE,
	/** Request is pending */
	REQUEST_PENDING,
	/** Unsupported request */
	SIXML_UNSUPPORTED_REQUEST,
	/** No common applications */
	TRX_NO_COMMON_APPLICATIONS,
	/** Card limit exceeded */
	TRX_LIMIT_EXCEEDED,
	/** No common CVM options */
	TRX_NO_COMMON_CVM,
	/** CVM failed */
	DECLINED_CVM_FAILED,
	/** Transaction was responded by generic referral */
	TRX_REFERRAL,
	/** Error with host's response */
	TRX_INVALID_AUTH_RESPONSE,
	/** Generic Authorisation result */
	DECLINED_GENERIC,
	/** Amount exceeds available balance */
	DECLINED_SALDO_TOO_LOW,
	/** Incorrect PIN */
	DECLINED_WRONG_PIN,
	/** Card blocked */
	DECLINED_CARD_BLOCKED,
	/** Security issue */
	DECLINED_SECURITY_ISSUE,
	/** Card usage control */
	DECLINED_USAGE_CONTROL,
	/** Double transaction */
	DECLINED_DOUBLE_TRANSACTION,
	/** Terminal risk management declined by the first GenerateAC */
	DECLINED_GENERIC_FIRST_AC,
	/** Terminal risk management declined by the second GenerateAC */
	DECLINED_GENERIC_SECOND_AC,
	/** Commmit request timeout */
	TRX_COMMIT_TIMEOUT,
	/** Rollback not possible */
	TRX_ROLLBACK_IMPOSSIBLE,
	/** Cashback amount is too low */
	CASHBACK_AMOUNT_TOO_LOW,
	/** Cashback amount is too high */
	CASHBACK_AMOUNT_TOO_HIGH,
	/** Basket declined */
	BASKET_DECLINED,
	/** No TRX/TIME exceeded */
	NO_TRX_IN_GROUP_EXCEEDED,
	/** Unsupproted characters */
	UNSUPPORTED_CHARACTERS_IN_MESSAGE,
	/** Loyalty check in progress */
	LOYALTY_CHECK_IN_PENDING,
	/** Detailed rejection reasons reported by the acquiring response message. */
	DECLINED_CARD_ERROR,
	/**
	 * This constant and those down to DECLINED_NOT_SUPPORTED fall under the comment on
	 * DECLINED_CARD_ERROR, so they are detailed rejection reasons from the acquiring response.
	 * They are separate values from the earlier DECLINED_ constants such as DECLINED_CARD_BLOCKED.
	 */
	DECLINED_CARD_EXPIRED,
	DECLINED_TRX_INVALID,
	/**
	 * DECLINED_TRY_LATER and DECLINED_RETRY_TEMPORARY_UNAVAILABLE further down are two distinct
	 * constants, so a switch over ResultCode has to name each one.
	 */
	DECLINED_TRY_LATER,
	DECLINED_TRY_ANOTHER_INTERFACE,
	DECLINED_INVALID_MERCHANT,
	DECLINED_RESTRICTION_DECLINED,
	DECLINED_WRONG_CURRENCY,
	DECLINED_AUTOREVERSAL_PENDING,
	/**
	 * The wrong card number and wrong expiry date cases are separate constants from
	 * DECLINED_WRONG_PIN higher up.
	 */
	DECLINED_WRONG_CARD_NUMBER,
	DECLINED_WRONG_CARD_EXPIRY_DATE,
	DECLINED_RETRY_TEMPORARY_UNAVAILABLE,
	DECLINED_SERVICE_NOT_ALLOWED,
	DECLINED_CARDHOLDER_INFORMATION_ISSUE,
	/**
	 * The three DECLINED_REFERRAL_ constants are distinct from TRX_REFERRAL, which marks a generic
	 * referral. A check meant to cover every referral has to test all four.
	 */
	DECLINED_REFERRAL_WRONG_AUTH_CODE,
	DECLINED_REFERRAL_WRONG_AMOUNT,
	DECLINED_REFERRAL_OTHER_REASON,
	/**
	 * The four DECLINED_CAPTURE_CARD_ constants differ only by suffix, and no shared value or flag
	 * groups them, so code that treats them alike must list each one.
	 */
	DECLINED_CAPTURE_CARD_GENERIC,
	DECLINED_CAPTURE_CARD_INFO_TO_CLIENT,
	DECLINED_CAPTURE_CARD_ORDER_TO_CLIENT,
	DECLINED_CAPTURE_CARD_TIMEOUT_REMOVING_CARD,
	/**
	 * This is the last of the detailed rejection reasons from the acquiring response.
	 */
	DECLINED_NOT_SUPPORTED,
	/**
	 * This is the final constant, and it does not carry the DECLINED_ prefix. Enum ordinals follow
	 * declaration order, so a new value added after this one leaves every existing ordinal
	 * unchanged, while one inserted above shifts the ordinal of each later constant by one.
	 */
	VALUE_OUT_OF_RANGE_IN_THIS_CONTEXT
}
