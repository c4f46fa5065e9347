package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.commons.state.State

/**
 * The [Reader] is an API intended for monitoring and managing reader state and processing basic reader functions.
 */
interface Reader {
	/**
	 * Returns current state of the reader.
	 */
	val state: State<ReaderState>

	/**
	 * Sends a command to the reader. Please refer to the implementations for details on [ReaderCommand] available
	 * options.
	 * <br/>
	 * NOTE: It might not be possible to issue commands due to the lack of suitable connected reader or otherwise
	 * invalid state. The result of operation can be observed from the reader state by performing an action and
	 * observing afterwards with the [state] property.
	 * @param command reader command to execute
	 * @return true if the command was forwarded to the reader. A return value of false indicates that the command was
	 *         dropped.
	 */
	fun command(command: ReaderCommand) : Boolean

	/**
	 * Kept empty so extension functions can be attached to Reader.
	 */
	companion object
}
