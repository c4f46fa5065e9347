package com.velneria.timapi.constants;

/**
 * Status of a response
 */
public enum ResponseType {
	/** Positive response */
	POSITIVE,
	/** Negative response */
	NEGATIVE,
	/** Card removed */
	CARD_REMOVAL,
	/** Timeout */
	TIMEOUT
}
