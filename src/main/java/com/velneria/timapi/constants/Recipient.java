package com.velneria.timapi.constants;

/**
 * Intended recepient of a receipt / text message
 */
public enum Recipient {
	/** Receipt is intended for the merchant (e.g. clerk) */
	MERCHANT,
	/** Receipt is intended for the cardholder */
	CARDHOLDER,
	/** In case of a receipt, additional instances can be requested;
	 * for the text message the same value as MERCHANT is applied */
	BOTH
}
