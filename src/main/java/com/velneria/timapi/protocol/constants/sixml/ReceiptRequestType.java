/*
 * Converts ReceiptRequestType constants to and from their protocol names through two small inverse
 * maps built once at class load; REPRINT pairs with "Reprint" and LIST with "List", and nothing
 * else is mapped.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class ReceiptRequestType {

	private static final Map<com.velneria.timapi.constants.ReceiptRequestType, String> timApi2Protocol;
	private static final Map<String, com.velneria.timapi.constants.ReceiptRequestType> protocol2TimApi;

	static {
		timApi2Protocol = new HashMap<com.velneria.timapi.constants.ReceiptRequestType, String>();
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptRequestType.REPRINT, "Reprint");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptRequestType.LIST, "List");

		protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.ReceiptRequestType>();
		protocol2TimApi.put("Reprint", com.velneria.timapi.constants.ReceiptRequestType.REPRINT);
		protocol2TimApi.put("List", com.velneria.timapi.constants.ReceiptRequestType.LIST);
	}

	private ReceiptRequestType() {
	}

	/**
	 * Gives null for null or any constant without an entry, since the String result is returned
	 * unchanged.
	 */
	public static String convert(com.velneria.timapi.constants.ReceiptRequestType from) {
		return timApi2Protocol.get(from);
	}

	public static com.velneria.timapi.constants.ReceiptRequestType convert(String name) {
		return protocol2TimApi.get(name);
	}

	/**
	 * Case-sensitive: "list" or "REPRINT" returns null, as does null itself.
	 */
	public static com.velneria.timapi.constants.ReceiptRequestType convertIfValid(String name) {
		if (!protocol2TimApi.containsKey(name)) {
			return null;
		}
		return protocol2TimApi.get(name);
	}
}
