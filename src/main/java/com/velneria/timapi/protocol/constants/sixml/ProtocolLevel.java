/*
 * Translates between the library's ProtocolLevel constant and the integer the protocol carries,
 * using two hand-kept inverse maps filled once at class load. SIXML_2_2, paired with 3, is the
 * only entry in each map.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class ProtocolLevel {

	private static final Map<com.velneria.timapi.constants.ProtocolLevel, Integer> timApi2Protocol;
	private static final Map<Integer, com.velneria.timapi.constants.ProtocolLevel> protocol2TimApi;

	static {
		timApi2Protocol = new HashMap<com.velneria.timapi.constants.ProtocolLevel, Integer>();
		timApi2Protocol.put(com.velneria.timapi.constants.ProtocolLevel.SIXML_2_2, 3);

		protocol2TimApi = new HashMap<Integer, com.velneria.timapi.constants.ProtocolLevel>();
		protocol2TimApi.put(3, com.velneria.timapi.constants.ProtocolLevel.SIXML_2_2);
	}

	private ProtocolLevel() {
	}

	/**
	 * The Integer from the map is unboxed, so a level with no entry, or null, throws
	 * NullPointerException instead of returning a number.
	 */
	public static int convert(com.velneria.timapi.constants.ProtocolLevel from) {
		return timApi2Protocol.get(from);
	}

	public static com.velneria.timapi.constants.ProtocolLevel convert(int protocolLevel) {
		return protocol2TimApi.get(protocolLevel);
	}

	/**
	 * Checks containsKey before reading, so any number other than 3, such as 2, yields null.
	 */
	public static com.velneria.timapi.constants.ProtocolLevel convertIfValid(int protocolLevel) {
		if (!protocol2TimApi.containsKey(protocolLevel)) {
			return null;
		}
		return protocol2TimApi.get(protocolLevel);
	}
}
