package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class converts the ManagementStatus enumeration between the TimApi library
 * and the SIXml protocol representation.
 **/
public final class ManagementStatus {

	// keeps track of the timApi lib enumeration and corresponding protocol String
	private static final Map<com.velneria.timapi.constants.ManagementStatus, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.ManagementStatus, String>();

	// keeps track of the protocol String and corresponding timApi lib enumeration
	private static final Map<String, com.velneria.timapi.constants.ManagementStatus> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.ManagementStatus>();

	/**
	 * static initializer adds the mappings
	 */
	static {
		// Three states are mapped; a constant added to the library enum without an entry here
		// converts to null in both directions.
		timApi2Protocol.put(com.velneria.timapi.constants.ManagementStatus.CLOSED,	"Closed");
		timApi2Protocol.put(com.velneria.timapi.constants.ManagementStatus.OPEN,		"Open");
		timApi2Protocol.put(com.velneria.timapi.constants.ManagementStatus.DIALOG,	"Dialog");

		// Must mirror timApi2Protocol exactly; the strings are matched case-sensitively.
		protocol2TimApi.put("Closed",	com.velneria.timapi.constants.ManagementStatus.CLOSED);
		protocol2TimApi.put("Open",		com.velneria.timapi.constants.ManagementStatus.OPEN);
		protocol2TimApi.put("Dialog",	com.velneria.timapi.constants.ManagementStatus.DIALOG);
	}

	/**
	 * Hidden constructor of utility class.
	 */
	private ManagementStatus() {
	}

	/**
	 * Converts a ManagementStatus (timApi-Lib) into a String representation used in TimApi-Protocol.
	 * 
	 * @param activity
	 *            timApi-Lib representation of enumeration value
	 * @return timApi-Protocol representation of enumeration value
	 */
	public static String convert(final com.velneria.timapi.constants.ManagementStatus activity) {
		// Returns null for null or unmapped input.
		return timApi2Protocol.get(activity);
	}

	/**
	 * Convert a ManagementStatus (timApi-Protocol) into an enumeration used in TimApi-Lib.
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value
	 */
	public static com.velneria.timapi.constants.ManagementStatus convert(final String s) {
		// An unrecognised status string such as "open" returns null.
		return protocol2TimApi.get(s);
	}

	/**
	 * Convert a ManagementStatus (timApi-Protocol) into an enumeration used in TimApi
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value or null if the value is unknown
	 */
	public static com.velneria.timapi.constants.ManagementStatus convertIfValid(final String s) {

		// Null and unknown strings both lead to a null result.
		if (!protocol2TimApi.containsKey(s)) {
			return null;
		}

		return protocol2TimApi.get(s);
	}
}
