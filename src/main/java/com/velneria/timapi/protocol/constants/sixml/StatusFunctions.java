/*
 * Converts between a set of status function flags and the integer bit mask used on the wire. Each
 * constant owns one distinct power of two, from 1 up to 64; encoding ORs the bits of the set's
 * members, and decoding tests each table key against the mask.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class StatusFunctions {
	/**
	 * Each value is a single bit, so ORing any subset never collides and every bit decodes back to
	 * exactly one constant.
	 */
	private static final Map<com.velneria.timapi.constants.StatusFunctions, Integer> timApi2Protocol = new HashMap<com.velneria.timapi.constants.StatusFunctions, Integer>();
	private static final Map<Integer, com.velneria.timapi.constants.StatusFunctions> protocol2TimApi = new HashMap<Integer, com.velneria.timapi.constants.StatusFunctions>();
	static {
		timApi2Protocol.put(com.velneria.timapi.constants.StatusFunctions.FEATURE_REQUEST, 1);
		timApi2Protocol.put(com.velneria.timapi.constants.StatusFunctions.TERMINAL_STATUS, 2);
		timApi2Protocol.put(com.velneria.timapi.constants.StatusFunctions.SYSTEM_INFORMATION, 4);
		timApi2Protocol.put(com.velneria.timapi.constants.StatusFunctions.APPLICATION_INFORMATION, 8);
		timApi2Protocol.put(com.velneria.timapi.constants.StatusFunctions.HARDWARE_INFORMATION, 16);
		timApi2Protocol.put(com.velneria.timapi.constants.StatusFunctions.KEEP_ALIVE, 32);
		timApi2Protocol.put(com.velneria.timapi.constants.StatusFunctions.LICENSE_CHANGED, 64);
		protocol2TimApi.put(1, com.velneria.timapi.constants.StatusFunctions.FEATURE_REQUEST);
		protocol2TimApi.put(2, com.velneria.timapi.constants.StatusFunctions.TERMINAL_STATUS);
		protocol2TimApi.put(4, com.velneria.timapi.constants.StatusFunctions.SYSTEM_INFORMATION);
		protocol2TimApi.put(8, com.velneria.timapi.constants.StatusFunctions.APPLICATION_INFORMATION);
		protocol2TimApi.put(16, com.velneria.timapi.constants.StatusFunctions.HARDWARE_INFORMATION);
		protocol2TimApi.put(32, com.velneria.timapi.constants.StatusFunctions.KEEP_ALIVE);
		protocol2TimApi.put(64, com.velneria.timapi.constants.StatusFunctions.LICENSE_CHANGED);
	}
	
	private StatusFunctions() {
	}
	
	/**
	 * ORs the bits of all members: {TERMINAL_STATUS, KEEP_ALIVE} gives 2 | 32 = 34, and an empty
	 * set gives 0; a null set, or a constant with no entry in the table, throws
	 * NullPointerException.
	 */
	public static int convert(EnumSet<com.velneria.timapi.constants.StatusFunctions> set) {
		int retVal = 0;
		Iterator<com.velneria.timapi.constants.StatusFunctions> iterator = set.iterator();
		while (iterator.hasNext()) {
			int intValue = timApi2Protocol.get(iterator.next()).intValue();
			retVal = retVal | intValue;
		}
		return retVal;
	}
	
	public static EnumSet<com.velneria.timapi.constants.StatusFunctions> convert(int value) {
		EnumSet<com.velneria.timapi.constants.StatusFunctions> retVal = EnumSet.noneOf(com.velneria.timapi.constants.StatusFunctions.class);
		// HashMap order is unspecified, which does not matter because the result is an EnumSet
		// that keeps constants in declaration order.
		Iterator<?> iterator = protocol2TimApi.entrySet().iterator();
		while (iterator.hasNext()) {
			HashMap.Entry<Integer, com.velneria.timapi.constants.StatusFunctions> entry = (HashMap.Entry<Integer, com.velneria.timapi.constants.StatusFunctions>) iterator.next();
			// Any overlap adds the constant: 34 yields TERMINAL_STATUS and KEEP_ALIVE; bits above
			// 64, such as 128, match no key and are dropped; 0 gives an empty set, and -1 gives
			// all seven.
			if ((entry.getKey() & value) != 0) {
				retVal.add(entry.getValue());
			}
		}
		return retVal;
	}
}
