/*
 * Converts the two theme constants to and from their wire names through two static tables filled
 * at class load; unknown input or null converts to null.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class Theme {
	private static final Map<com.velneria.timapi.constants.Theme, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.Theme, String>();
	private static final Map<String, com.velneria.timapi.constants.Theme> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.Theme>();
	static {
		timApi2Protocol.put(com.velneria.timapi.constants.Theme.SIX, "Six");
		timApi2Protocol.put(com.velneria.timapi.constants.Theme.SWISS_POST, "SwissPost");
		protocol2TimApi.put("Six", com.velneria.timapi.constants.Theme.SIX);
		protocol2TimApi.put("SwissPost", com.velneria.timapi.constants.Theme.SWISS_POST);
	}
	
	private Theme() {
	}
	
	/**
	 * Null or an unmapped constant gives null, not an exception.
	 */
	public static String convert(com.velneria.timapi.constants.Theme value) {
		return timApi2Protocol.get(value);
	}
	
	public static com.velneria.timapi.constants.Theme convert(String value) {
		return protocol2TimApi.get(value);
	}
	
	/**
	 * Returns the same as convert(String), since no stored value is null; a name differing only in
	 * case gives null.
	 */
	public static com.velneria.timapi.constants.Theme convertIfValid(String value) {
		if (protocol2TimApi.containsKey(value)) {
			return protocol2TimApi.get(value);
		}
		
		return null;
	}
}
