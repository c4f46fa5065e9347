/*
 * Converts terminal setting types between the library enum and their wire names via a forward and
 * a reverse table filled once at class load. Most names are the enum name in camel case, but one
 * differs, so the mapping cannot be derived from the constant names and must stay listed here.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class SettingType {
	private static final Map<com.velneria.timapi.constants.SettingType, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.SettingType, String>();
	private static final Map<String, com.velneria.timapi.constants.SettingType> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.SettingType>();
	static {
		timApi2Protocol.put(com.velneria.timapi.constants.SettingType.DISPLAY_BRIGHTNESS, "DisplayBrightness");
		timApi2Protocol.put(com.velneria.timapi.constants.SettingType.DISPLAY_CONTRAST, "DisplayContrast");
		timApi2Protocol.put(com.velneria.timapi.constants.SettingType.KEYPAD_TONES, "KeypadTones");
		timApi2Protocol.put(com.velneria.timapi.constants.SettingType.ALERT_TONES, "AlertTones");
		timApi2Protocol.put(com.velneria.timapi.constants.SettingType.LANGUAGE, "Language");
		// POWER_MANAGEMENT_MODE is sent as "PowerMode", not "PowerManagementMode"; the reverse
		// entry below uses the same short name, so decoding "PowerManagementMode" gives null.
		timApi2Protocol.put(com.velneria.timapi.constants.SettingType.POWER_MANAGEMENT_MODE, "PowerMode");
		protocol2TimApi.put("DisplayBrightness", com.velneria.timapi.constants.SettingType.DISPLAY_BRIGHTNESS);
		protocol2TimApi.put("DisplayContrast", com.velneria.timapi.constants.SettingType.DISPLAY_CONTRAST);
		protocol2TimApi.put("KeypadTones", com.velneria.timapi.constants.SettingType.KEYPAD_TONES);
		protocol2TimApi.put("AlertTones", com.velneria.timapi.constants.SettingType.ALERT_TONES);
		protocol2TimApi.put("Language", com.velneria.timapi.constants.SettingType.LANGUAGE);
		protocol2TimApi.put("PowerMode", com.velneria.timapi.constants.SettingType.POWER_MANAGEMENT_MODE);
	}
	
	private SettingType() {
	}
	
	public static String convert(com.velneria.timapi.constants.SettingType value) {
		return timApi2Protocol.get(value);
	}
	
	/**
	 * Exact, case-sensitive lookup; unknown names and null give null.
	 */
	public static com.velneria.timapi.constants.SettingType convert(String value) {
		return protocol2TimApi.get(value);
	}
	
	/**
	 * Same result as convert(String) because no stored value is null.
	 */
	public static com.velneria.timapi.constants.SettingType convertIfValid(String value) {
		if (protocol2TimApi.containsKey(value)) {
			return protocol2TimApi.get(value);
		}
		
		return null;
	}
}
