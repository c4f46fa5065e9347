package com.velneria.timapi.constants;

/**
 * GUI theme to be applied
 */
public enum Theme {
	/** SIX theme */
	SIX,
	/** Swiss Post theme */
	SWISS_POST
}
