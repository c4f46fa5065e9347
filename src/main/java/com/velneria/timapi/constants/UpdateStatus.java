package com.velneria.timapi.constants;

/**
 * Terminal software update status
 */
public enum UpdateStatus {
	/** Everything that had to be downloaded and/or installed has been completed successfully */
	UP_TO_DATE,
	/** There are items that are still not installed and installing them does *not* require a reboot */
	RUNNING_NO_REBOOT,
	/** There are items that are still not installed but require a reboot to be fully activated */
	RUNNING_REBOOT
}
