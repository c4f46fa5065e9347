/*
 * Maps the three recipient constants to and from their wire names ("Merchant", "Cardholder",
 * "Both") using two static tables built once at class load; any other input, including null,
 * converts to null in either direction.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class Recipient {
	private static final Map<com.velneria.timapi.constants.Recipient, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.Recipient, String>();
	private static final Map<String, com.velneria.timapi.constants.Recipient> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.Recipient>();
	static {
		timApi2Protocol.put(com.velneria.timapi.constants.Recipient.MERCHANT, "Merchant");
		timApi2Protocol.put(com.velneria.timapi.constants.Recipient.CARDHOLDER, "Cardholder");
		timApi2Protocol.put(com.velneria.timapi.constants.Recipient.BOTH, "Both");
		protocol2TimApi.put("Merchant", com.velneria.timapi.constants.Recipient.MERCHANT);
		protocol2TimApi.put("Cardholder", com.velneria.timapi.constants.Recipient.CARDHOLDER);
		protocol2TimApi.put("Both", com.velneria.timapi.constants.Recipient.BOTH);
	}
	
	/**
	 * Never instantiated; all use goes through the static methods.
	 */
	private Recipient() {
	}
	
	public static String convert(com.velneria.timapi.constants.Recipient value) {
		return timApi2Protocol.get(value);
	}
	
	public static com.velneria.timapi.constants.Recipient convert(String value) {
		return protocol2TimApi.get(value);
	}
	
	/**
	 * Returns the same as convert(String), because the table holds no null values; e.g. "Both"
	 * gives BOTH and "both" gives null.
	 */
	public static com.velneria.timapi.constants.Recipient convertIfValid(String value) {
		if (protocol2TimApi.containsKey(value)) {
			return protocol2TimApi.get(value);
		}
		
		return null;
	}
}
