/*
 * Converts the three security status constants to and from their wire names using two static
 * tables; unknown input or null converts to null in either direction.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class SecurityStatus {
	private static final Map<com.velneria.timapi.constants.SecurityStatus, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.SecurityStatus, String>();
	private static final Map<String, com.velneria.timapi.constants.SecurityStatus> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.SecurityStatus>();
	static {
		timApi2Protocol.put(com.velneria.timapi.constants.SecurityStatus.DISABLED, "Disabled");
		timApi2Protocol.put(com.velneria.timapi.constants.SecurityStatus.ACTIVE, "Active");
		timApi2Protocol.put(com.velneria.timapi.constants.SecurityStatus.TAMPERED, "Tampered");
		// Names are matched exactly, so "Tampered" decodes to TAMPERED while "TAMPERED" or
		// "tampered" decodes to null.
		protocol2TimApi.put("Disabled", com.velneria.timapi.constants.SecurityStatus.DISABLED);
		protocol2TimApi.put("Active", com.velneria.timapi.constants.SecurityStatus.ACTIVE);
		protocol2TimApi.put("Tampered", com.velneria.timapi.constants.SecurityStatus.TAMPERED);
	}
	
	/**
	 * Never instantiated; all use goes through the static methods.
	 */
	private SecurityStatus() {
	}
	
	public static String convert(com.velneria.timapi.constants.SecurityStatus value) {
		return timApi2Protocol.get(value);
	}
	
	public static com.velneria.timapi.constants.SecurityStatus convert(String value) {
		return protocol2TimApi.get(value);
	}
	
	/**
	 * Returns the same as convert(String), since the table holds no null values.
	 */
	public static com.velneria.timapi.constants.SecurityStatus convertIfValid(String value) {
		if (protocol2TimApi.containsKey(value)) {
			return protocol2TimApi.get(value);
		}
		
		return null;
	}
}
