/*
 * Maps the library's ProtocolType constant to and from its integer protocol code through two
 * inverse maps filled once at class load. SIXML, paired with 1, is the only entry in each.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class ProtocolType {

	private static final Map<com.velneria.timapi.constants.ProtocolType, Integer> timApi2Protocol;
	private static final Map<Integer, com.velneria.timapi.constants.ProtocolType> protocol2TimApi;

	static {
		timApi2Protocol = new HashMap<com.velneria.timapi.constants.ProtocolType, Integer>();
		timApi2Protocol.put(com.velneria.timapi.constants.ProtocolType.SIXML, 1);

		protocol2TimApi = new HashMap<Integer, com.velneria.timapi.constants.ProtocolType>();
		protocol2TimApi.put(1, com.velneria.timapi.constants.ProtocolType.SIXML);
	}

	private ProtocolType() {
	}

	/**
	 * Unboxes the map result, so a type with no entry, or null, ends in NullPointerException
	 * rather than a default value.
	 */
	public static int convert(com.velneria.timapi.constants.ProtocolType from) {
		return timApi2Protocol.get(from);
	}

	public static com.velneria.timapi.constants.ProtocolType convert(int protocolType) {
		return protocol2TimApi.get(protocolType);
	}

	/**
	 * Tests containsKey first, so any code other than 1 gives null.
	 */
	public static com.velneria.timapi.constants.ProtocolType convertIfValid(int protocolType) {
		if (!protocol2TimApi.containsKey(protocolType)) {
			return null;
		}
		return protocol2TimApi.get(protocolType);
	}
}
