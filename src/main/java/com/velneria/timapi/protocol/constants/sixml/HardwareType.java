package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class converts the HardwareType enumeration between the TimApi library
 * and the SIXml protocol representation.
 **/
public final class HardwareType {

	// keeps track of the timApi lib enumeration and corresponding protocol String
	private static final Map<com.velneria.timapi.constants.HardwareType, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.HardwareType, String>();

	// keeps track of the protocol String and corresponding timApi lib enumeration
	private static final Map<String, com.velneria.timapi.constants.HardwareType> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.HardwareType>();

	/**
	 * static initializer adds the mappings
	 */
	static {
		// Both maps must hold exactly inverse pairs, so adding a constant means adding it here and
		// in protocol2TimApi below with the same spelling; a constant left out converts to null.
		timApi2Protocol.put(com.velneria.timapi.constants.HardwareType.TERMINAL,				"Terminal");
		timApi2Protocol.put(com.velneria.timapi.constants.HardwareType.EFT_APPLICATION,		"EftApplication");
		timApi2Protocol.put(com.velneria.timapi.constants.HardwareType.PIN_PAD,				"PinPad");
		timApi2Protocol.put(com.velneria.timapi.constants.HardwareType.CONTACT_READER,		"ContactReader");
		timApi2Protocol.put(com.velneria.timapi.constants.HardwareType.CONTACTLESS_READER,	"ContactlessReader");
		timApi2Protocol.put(com.velneria.timapi.constants.HardwareType.MAG_STRIPE_READER,	"MagStripeReader");
		timApi2Protocol.put(com.velneria.timapi.constants.HardwareType.WIFI_ADAPTER,			"WifiAdapter");
		timApi2Protocol.put(com.velneria.timapi.constants.HardwareType.LAN_ADAPTER,			"LanAdapter");
		timApi2Protocol.put(com.velneria.timapi.constants.HardwareType.BLUETOOTH_ADAPTER,	"BluetoothAdapter");
		timApi2Protocol.put(com.velneria.timapi.constants.HardwareType.MOBILE_ADAPTER,		"MobileAdapter");

		// Keys are matched case-sensitively by HashMap, so "terminal" or "TERMINAL" from the
		// protocol side does not resolve and yields null.
		protocol2TimApi.put("Terminal",			com.velneria.timapi.constants.HardwareType.TERMINAL);
		protocol2TimApi.put("EftApplication",	com.velneria.timapi.constants.HardwareType.EFT_APPLICATION);
		protocol2TimApi.put("PinPad",			com.velneria.timapi.constants.HardwareType.PIN_PAD);
		protocol2TimApi.put("ContactReader",	com.velneria.timapi.constants.HardwareType.CONTACT_READER);
		protocol2TimApi.put("ContactlessReader",com.velneria.timapi.constants.HardwareType.CONTACTLESS_READER);
		protocol2TimApi.put("MagStripeReader",	com.velneria.timapi.constants.HardwareType.MAG_STRIPE_READER);
		protocol2TimApi.put("WifiAdapter",		com.velneria.timapi.constants.HardwareType.WIFI_ADAPTER);
		protocol2TimApi.put("LanAdapter",		com.velneria.timapi.constants.HardwareType.LAN_ADAPTER);
		protocol2TimApi.put("BluetoothAdapter",	com.velneria.timapi.constants.HardwareType.BLUETOOTH_ADAPTER);
		protocol2TimApi.put("MobileAdapter",	com.velneria.timapi.constants.HardwareType.MOBILE_ADAPTER);
	}

	/**
	 * Hidden constructor of utility class.
	 */
	private HardwareType() {
	}

	/**
	 * Converts a HardwareType (timApi-Lib) into a String representation used in TimApi-Protocol.
	 * 
	 * @param activity
	 *            timApi-Lib representation of enumeration value
	 * @return timApi-Protocol representation of enumeration value
	 */
	public static String convert(final com.velneria.timapi.constants.HardwareType activity) {
		// Returns null for a null argument or for any enum constant that has no entry in
		// timApi2Protocol; callers writing the protocol value must handle that.
		return timApi2Protocol.get(activity);
	}

	/**
	 * Convert a HardwareType (timApi-Protocol) into an enumeration used in TimApi-Lib.
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value
	 */
	public static com.velneria.timapi.constants.HardwareType convert(final String s) {
		// Unknown strings and null both return null here, the same result as convertIfValid gives.
		return protocol2TimApi.get(s);
	}

	/**
	 * Convert a HardwareType (timApi-Protocol) into an enumeration used in TimApi
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value or null if the value is unknown
	 */
	public static com.velneria.timapi.constants.HardwareType convertIfValid(final String s) {

		// HashMap accepts a null key, so containsKey(null) is false and null input returns null
		// rather than throwing.
		if (!protocol2TimApi.containsKey(s)) {
			return null;
		}

		return protocol2TimApi.get(s);
	}
}
