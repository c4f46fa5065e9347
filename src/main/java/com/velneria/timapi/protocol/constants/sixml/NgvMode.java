package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class converts the NgvMode enumeration between the TimApi library
 * and the SIXml protocol representation.
 **/
public final class NgvMode {

	// keeps track of the timApi lib enumeration and corresponding protocol String
	private static final Map<com.velneria.timapi.constants.NgvMode, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.NgvMode, String>();

	// keeps track of the protocol String and corresponding timApi lib enumeration
	private static final Map<String, com.velneria.timapi.constants.NgvMode> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.NgvMode>();
	
	/**
	 * static initializer adds the mappings
	 */
	static {
		// Protocol strings are camel case, for example ALLOWED_WITH_FALLBACK maps to
		// "AllowedWithFallback"; both maps must use the same spelling.
		timApi2Protocol.put(com.velneria.timapi.constants.NgvMode.MANDATORY,				"Mandatory");
		timApi2Protocol.put(com.velneria.timapi.constants.NgvMode.ALLOWED_WITH_FALLBACK,	"AllowedWithFallback");
		timApi2Protocol.put(com.velneria.timapi.constants.NgvMode.NOT_ALLOWED,			"NotAllowed");

		// Case-sensitive keys, so "notAllowed" or "NOT_ALLOWED" returns null.
		protocol2TimApi.put("Mandatory",            com.velneria.timapi.constants.NgvMode.MANDATORY);
		protocol2TimApi.put("AllowedWithFallback",  com.velneria.timapi.constants.NgvMode.ALLOWED_WITH_FALLBACK);
		protocol2TimApi.put("NotAllowed",           com.velneria.timapi.constants.NgvMode.NOT_ALLOWED);
	}

	/**
	 * Hidden constructor of utility class.
	 */
	private NgvMode() {
	}

	/**
	 * Converts an NgvMode (timApi-Lib) into a String representation used in TimApi-Protocol.
	 * 
	 * @param activity
	 *            timApi-Lib representation of enumeration value
	 * @return timApi-Protocol representation of enumeration value
	 */
	public static String convert(final com.velneria.timapi.constants.NgvMode activity) {
		// Returns null for null or an unmapped constant.
		return timApi2Protocol.get(activity);
	}

	/**
	 * Convert an NgvMode (timApi-Protocol) into an enumeration used in TimApi-Lib.
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value
	 */
	public static com.velneria.timapi.constants.NgvMode convert(final String s) {
		// Unknown or null strings return null.
		return protocol2TimApi.get(s);
	}

	/**
	 * Convert an NgvMode (timApi-Protocol) into an enumeration used in TimApi
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value or null if the value is unknown
	 */
	public static com.velneria.timapi.constants.NgvMode convertIfValid(final String s) {

		// Null is not a key, so null input returns null.
		if (!protocol2TimApi.containsKey(s)) {
			return null;
		}

		return protocol2TimApi.get(s);
	}
}
