package com.velneria.timapi.constants;

/**
 * Sleep mode status
 */
public enum SleepModeStatus {
	/** Terminal is entering sleep mode **/
	 ENTERING_SLEEP,
	 /** Terminal is exiting sleep mode **/
	 WAKING_UP
}
