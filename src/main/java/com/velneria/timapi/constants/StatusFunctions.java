package com.velneria.timapi.constants;

/**
 * Terminal status to be used in {@link StatusInformation}
 */
public enum StatusFunctions {
	/** -deferred- response to a logon request  **/
	FEATURE_REQUEST,
	/** Terminal status changed **/
	TERMINAL_STATUS,
	/** -deferred- response to a system information request  **/
	SYSTEM_INFORMATION,
	/** -deferred- response to an application information request  **/
	APPLICATION_INFORMATION,
	/** -deferred- response to a hardware information request  **/
	HARDWARE_INFORMATION,
	/** Keep alive event **/
	KEEP_ALIVE,
	/** -deferred- license changed **/
	LICENSE_CHANGED
}
