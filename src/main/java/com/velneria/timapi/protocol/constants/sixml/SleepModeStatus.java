/*
 * Converts the two sleep mode status constants to and from their wire names, "EnteringSleep" and
 * "WakingUp", through two static tables; anything else, including null, converts to null.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class SleepModeStatus {
	private static final Map<com.velneria.timapi.constants.SleepModeStatus, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.SleepModeStatus, String>();
	private static final Map<String, com.velneria.timapi.constants.SleepModeStatus> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.SleepModeStatus>();
	static {
		timApi2Protocol.put(com.velneria.timapi.constants.SleepModeStatus.ENTERING_SLEEP, "EnteringSleep");
		timApi2Protocol.put(com.velneria.timapi.constants.SleepModeStatus.WAKING_UP, "WakingUp");
		protocol2TimApi.put("EnteringSleep", com.velneria.timapi.constants.SleepModeStatus.ENTERING_SLEEP);
		protocol2TimApi.put("WakingUp", com.velneria.timapi.constants.SleepModeStatus.WAKING_UP);
	}
	
	private SleepModeStatus() {
	}
	
	/**
	 * Null or an unmapped constant yields null rather than an exception.
	 */
	public static String convert(com.velneria.timapi.constants.SleepModeStatus value) {
		return timApi2Protocol.get(value);
	}
	
	/**
	 * "WakingUp" gives WAKING_UP; "Waking Up" or "wakingup" gives null, since keys are matched
	 * exactly.
	 */
	public static com.velneria.timapi.constants.SleepModeStatus convert(String value) {
		return protocol2TimApi.get(value);
	}
	
	/**
	 * Agrees with convert(String) for every input, as no stored value is null.
	 */
	public static com.velneria.timapi.constants.SleepModeStatus convertIfValid(String value) {
		if (protocol2TimApi.containsKey(value)) {
			return protocol2TimApi.get(value);
		}
		
		return null;
	}
}
