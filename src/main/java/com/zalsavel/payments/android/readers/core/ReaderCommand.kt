package com.zalsavel.payments.android.readers.core

/**
 * [ReaderCommand] defines commands that can be sent to an attached reader. Supported commands are defined by driver
 * implementation.
 */
interface ReaderCommand {
	/**
	 * Wakes up reader. Works only if sent while reader is in sleep mode.
	 */
	object WakeUp : ReaderCommand
}
