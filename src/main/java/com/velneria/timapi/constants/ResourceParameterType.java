package com.velneria.timapi.constants;

/**
 * Types of parameters used in the original DisplayResource request
 */
public enum ResourceParameterType {
	/** Type, key ID and data for code check */
	CODE_CHECK_TYPE,
	/**
	 * This constant and CODE_CHECK_DATA fall under the code check comment above.
	 */
	CODE_CHECK_KEY_ID,
	CODE_CHECK_DATA,
	/** Query type and data for regular cards */
	REGULAR_DATA_QUERY_TYPE,
	REGULAR_DATA,
	/** Petrol-specific card data */
	PETROL_CARD_DATA1,
	PETROL_CARD_DATA2,
	PETROL_CARD_DATA3,
	/** List of active readers */
	ACTIVE_READERS,
	/** Exponent */
	EXPONENT
}
