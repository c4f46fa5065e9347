package com.velneria.timapi.constants;

/**
 * Type of a setting to change (irrespective of the domain, e.g. ServerSettings)
 */
public enum SettingType {
	/** Display brightness setting **/
	 DISPLAY_BRIGHTNESS,
	 /** Display contrust setting **/
	 DISPLAY_CONTRAST,
	 /** Keypad tone setting **/
	 KEYPAD_TONES,
	 /** Alert tone setting **/
	 ALERT_TONES,
	 /** Terminal language setting **/
	 LANGUAGE,
	 /** Power management mode **/
	 POWER_MANAGEMENT_MODE
}
