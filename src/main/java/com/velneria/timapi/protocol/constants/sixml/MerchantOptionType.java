package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class converts the MerchantOptionType enumeration between the TimApi library
 * and the SIXml protocol representation.
 **/
public final class MerchantOptionType {

	// keeps track of the timApi lib enumeration and corresponding protocol String
	private static final Map<com.velneria.timapi.constants.MerchantOptionType, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.MerchantOptionType, String>();

	// keeps track of the protocol String and corresponding timApi lib enumeration
	private static final Map<String, com.velneria.timapi.constants.MerchantOptionType> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.MerchantOptionType>();

	/**
	 * static initializer adds the mappings
	 */
	static {
		// Protocol strings are mostly camel case, but POSDNUMBER maps to "POSDNumber" with four
		// capitals; that exact spelling must match in both maps.
		timApi2Protocol.put(com.velneria.timapi.constants.MerchantOptionType.ADDITIONAL_MERCHANT_DATA,		"AdditionalMerchantData");
		timApi2Protocol.put(com.velneria.timapi.constants.MerchantOptionType.MULTI_ACCOUNT_INDEX,			"MultiAccountIndex");
		timApi2Protocol.put(com.velneria.timapi.constants.MerchantOptionType.MULTI_CONTRACT_INDEX,			"MultiContractIndex");
		timApi2Protocol.put(com.velneria.timapi.constants.MerchantOptionType.MERCHANT_TID,					"MerchantTid");
		timApi2Protocol.put(com.velneria.timapi.constants.MerchantOptionType.CLERK_IDENTIFIER,				"ClerkIdentifier");
		timApi2Protocol.put(com.velneria.timapi.constants.MerchantOptionType.FUEL_DISPENSER_NUMBER,			"FuelDispenserNumber");
		timApi2Protocol.put(com.velneria.timapi.constants.MerchantOptionType.POSDNUMBER,						"POSDNumber");
		timApi2Protocol.put(com.velneria.timapi.constants.MerchantOptionType.RECEIPT_NUMBER,					"ReceiptNumber");
		timApi2Protocol.put(com.velneria.timapi.constants.MerchantOptionType.SHIFT_NUMBER,				    "ShiftNumber");

		// Must stay the exact inverse of timApi2Protocol; all nine keys are matched
		// case-sensitively, so "PosdNumber" returns null.
		protocol2TimApi.put("AdditionalMerchantData",	com.velneria.timapi.constants.MerchantOptionType.ADDITIONAL_MERCHANT_DATA);
		protocol2TimApi.put("MultiAccountIndex",		com.velneria.timapi.constants.MerchantOptionType.MULTI_ACCOUNT_INDEX);
		protocol2TimApi.put("MultiContractIndex",		com.velneria.timapi.constants.MerchantOptionType.MULTI_CONTRACT_INDEX);
		protocol2TimApi.put("MerchantTid",				com.velneria.timapi.constants.MerchantOptionType.MERCHANT_TID);
		protocol2TimApi.put("ClerkIdentifier",			com.velneria.timapi.constants.MerchantOptionType.CLERK_IDENTIFIER);
		protocol2TimApi.put("FuelDispenserNumber",		com.velneria.timapi.constants.MerchantOptionType.FUEL_DISPENSER_NUMBER);
		protocol2TimApi.put("POSDNumber",				com.velneria.timapi.constants.MerchantOptionType.POSDNUMBER);
		protocol2TimApi.put("ReceiptNumber",			com.velneria.timapi.constants.MerchantOptionType.RECEIPT_NUMBER);
		protocol2TimApi.put("ShiftNumber",				com.velneria.timapi.constants.MerchantOptionType.SHIFT_NUMBER);
	}

	/**
	 * Hidden constructor of utility class.
	 */
	private MerchantOptionType() {
	}

	/**
	 * Converts a MerchantOptionType (timApi-Lib) into a String representation used in TimApi-Protocol.
	 * 
	 * @param activity
	 *            timApi-Lib representation of enumeration value
	 * @return timApi-Protocol representation of enumeration value
	 */
	public static String convert(final com.velneria.timapi.constants.MerchantOptionType activity) {
		// Returns null for null or for a constant not listed above.
		return timApi2Protocol.get(activity);
	}

	/**
	 * Convert a MerchantOptionType (timApi-Protocol) into an enumeration used in TimApi-Lib.
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value
	 */
	public static com.velneria.timapi.constants.MerchantOptionType convert(final String s) {
		// Unknown or null input returns null.
		return protocol2TimApi.get(s);
	}

	/**
	 * Convert a MerchantOptionType (timApi-Protocol) into an enumeration used in TimApi
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value or null if the value is unknown
	 */
	public static com.velneria.timapi.constants.MerchantOptionType convertIfValid(final String s) {

		// Null or unknown strings give null here, as in convert.
		if (!protocol2TimApi.containsKey(s)) {
			return null;
		}

		return protocol2TimApi.get(s);
	}
}
