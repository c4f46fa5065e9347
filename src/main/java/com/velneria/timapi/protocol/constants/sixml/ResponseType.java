/*
 * Converts the four response type constants to and from their wire names through two static tables
 * built at class load and not changed afterwards.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class ResponseType {
	private static final Map<com.velneria.timapi.constants.ResponseType, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.ResponseType, String>();
	private static final Map<String, com.velneria.timapi.constants.ResponseType> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.ResponseType>();
	static {
		timApi2Protocol.put(com.velneria.timapi.constants.ResponseType.POSITIVE, "Positive");
		timApi2Protocol.put(com.velneria.timapi.constants.ResponseType.NEGATIVE, "Negative");
		// Multi-word constants drop the underscore and take camel case: CARD_REMOVAL is
		// "CardRemoval", so "Card_Removal" or "CARD_REMOVAL" received on the wire decodes to null.
		timApi2Protocol.put(com.velneria.timapi.constants.ResponseType.CARD_REMOVAL, "CardRemoval");
		timApi2Protocol.put(com.velneria.timapi.constants.ResponseType.TIMEOUT, "Timeout");
		protocol2TimApi.put("Positive", com.velneria.timapi.constants.ResponseType.POSITIVE);
		protocol2TimApi.put("Negative", com.velneria.timapi.constants.ResponseType.NEGATIVE);
		protocol2TimApi.put("CardRemoval", com.velneria.timapi.constants.ResponseType.CARD_REMOVAL);
		protocol2TimApi.put("Timeout", com.velneria.timapi.constants.ResponseType.TIMEOUT);
	}
	
	private ResponseType() {
	}
	
	public static String convert(com.velneria.timapi.constants.ResponseType value) {
		return timApi2Protocol.get(value);
	}
	
	/**
	 * Null or any name outside the four keys yields null, so the result alone cannot tell a
	 * missing value from an unknown one.
	 */
	public static com.velneria.timapi.constants.ResponseType convert(String value) {
		return protocol2TimApi.get(value);
	}
	
	/**
	 * Equivalent to convert(String) here: the key check and the plain get agree because no stored
	 * value is null.
	 */
	public static com.velneria.timapi.constants.ResponseType convertIfValid(String value) {
		if (protocol2TimApi.containsKey(value)) {
			return protocol2TimApi.get(value);
		}
		
		return null;
	}
}
