package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class converts the MerchantAction enumeration between the TimApi library
 * and the SIXml protocol representation.
 **/
public final class MerchantAction {

	// keeps track of the timApi lib enumeration and corresponding protocol String
	private static final Map<com.velneria.timapi.constants.MerchantAction, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.MerchantAction, String>();

	// keeps track of the protocol String and corresponding timApi lib enumeration
	private static final Map<String, com.velneria.timapi.constants.MerchantAction> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.MerchantAction>();

	/**
	 * static initializer adds the mappings
	 */
	static {
		// "None" is an ordinary mapped value, distinct from the null that an unmapped lookup
		// returns; callers can tell an explicit NONE apart from an unknown action.
		timApi2Protocol.put(com.velneria.timapi.constants.MerchantAction.SIGNATURE, "Signature");
		timApi2Protocol.put(com.velneria.timapi.constants.MerchantAction.NONE,      "None");

		// Case-sensitive keys; only "Signature" and "None" resolve.
		protocol2TimApi.put("Signature", com.velneria.timapi.constants.MerchantAction.SIGNATURE);
		protocol2TimApi.put("None",      com.velneria.timapi.constants.MerchantAction.NONE);
	}

	/**
	 * Hidden constructor of utility class.
	 */
	private MerchantAction() {
	}

	/**
	 * Converts a MerchantAction (timApi-Lib) into a String representation used in TimApi-Protocol.
	 * 
	 * @param activity
	 *            timApi-Lib representation of enumeration value
	 * @return timApi-Protocol representation of enumeration value
	 */
	public static String convert(final com.velneria.timapi.constants.MerchantAction activity) {
		// Returns null for null or unmapped input, never NONE.
		return timApi2Protocol.get(activity);
	}

	/**
	 * Convert a MerchantAction (timApi-Protocol) into an enumeration used in TimApi-Lib.
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value
	 */
	public static com.velneria.timapi.constants.MerchantAction convert(final String s) {
		// Unknown strings return null, not MerchantAction.NONE.
		return protocol2TimApi.get(s);
	}

	/**
	 * Convert a MerchantAction (timApi-Protocol) into an enumeration used in TimApi
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value or null if the value is unknown
	 */
	public static com.velneria.timapi.constants.MerchantAction convertIfValid(final String s) {

		// A null input returns null, which differs from the string "None" mapping to NONE.
		if (!protocol2TimApi.containsKey(s)) {
			return null;
		}

		return protocol2TimApi.get(s);
	}
}
