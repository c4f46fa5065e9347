package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class converts the LoyaltyFunctionType enumeration between the TimApi library
 * and the SIXml protocol representation.
 **/
public final class LoyaltyFunctionType {

	// keeps track of the timApi lib enumeration and corresponding protocol String
	private static final Map<com.velneria.timapi.constants.LoyaltyFunctionType, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.LoyaltyFunctionType, String>();

	// keeps track of the protocol String and corresponding timApi lib enumeration
	private static final Map<String, com.velneria.timapi.constants.LoyaltyFunctionType> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.LoyaltyFunctionType>();

	/**
	 * static initializer adds the mappings
	 */
	static {
		// Protocol spellings are "Init", "Update", "Deinit" and "Query"; note "Deinit" has a
		// lowercase i, and the same spelling must be used in both maps.
		timApi2Protocol.put(com.velneria.timapi.constants.LoyaltyFunctionType.INIT,		"Init");
		timApi2Protocol.put(com.velneria.timapi.constants.LoyaltyFunctionType.UPDATE,	"Update");
		timApi2Protocol.put(com.velneria.timapi.constants.LoyaltyFunctionType.DEINIT,	"Deinit");
		timApi2Protocol.put(com.velneria.timapi.constants.LoyaltyFunctionType.QUERY,		"Query");

		// Keys are case-sensitive, so "DeInit" or "init" returns null.
		protocol2TimApi.put("Init",		com.velneria.timapi.constants.LoyaltyFunctionType.INIT);
		protocol2TimApi.put("Update",	com.velneria.timapi.constants.LoyaltyFunctionType.UPDATE);
		protocol2TimApi.put("Deinit",	com.velneria.timapi.constants.LoyaltyFunctionType.DEINIT);
		protocol2TimApi.put("Query",	com.velneria.timapi.constants.LoyaltyFunctionType.QUERY);
	}

	/**
	 * Hidden constructor of utility class.
	 */
	private LoyaltyFunctionType() {
	}

	/**
	 * Converts a LoyaltyFunctionType (timApi-Lib) into a String representation used in TimApi-Protocol.
	 * 
	 * @param activity
	 *            timApi-Lib representation of enumeration value
	 * @return timApi-Protocol representation of enumeration value
	 */
	public static String convert(final com.velneria.timapi.constants.LoyaltyFunctionType activity) {
		// Returns null for null or for any constant without an entry above.
		return timApi2Protocol.get(activity);
	}

	/**
	 * Convert a LoyaltyFunctionType (timApi-Protocol) into an enumeration used in TimApi-Lib.
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value
	 */
	public static com.velneria.timapi.constants.LoyaltyFunctionType convert(final String s) {
		// Unknown or null input returns null rather than throwing.
		return protocol2TimApi.get(s);
	}

	/**
	 * Convert a LoyaltyFunctionType (timApi-Protocol) into an enumeration used in TimApi
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value or null if the value is unknown
	 */
	public static com.velneria.timapi.constants.LoyaltyFunctionType convertIfValid(final String s) {

		// Null is not a key, so a null input returns null here.
		if (!protocol2TimApi.containsKey(s)) {
			return null;
		}

		return protocol2TimApi.get(s);
	}
}
