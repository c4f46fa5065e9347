package com.velneria.timapi.constants;

/**
 * Security status
 */
public enum SecurityStatus {
	/** Security is disabled */
	DISABLED,
	/** Security in active state */
	ACTIVE,
	/** Secure area has been tampered */
	TAMPERED
}
