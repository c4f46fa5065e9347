/*
 * Updates a WaitingOnlinePinCommand state with the digits of a PIN event found in the tag. Its
 * commands, responses and current command are copied unchanged, and a tag without a PIN event
 * returns the original state object.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvTag

internal class WaitingOnlinePinMapper(
    private val command: MiuraReader.State.WaitingOnlinePinCommand
) : (TlvTag) -> MiuraReader.State.WaitingOnlinePinCommand {

    override fun invoke(tag: TlvTag): MiuraReader.State.WaitingOnlinePinCommand = toWaitingOnlinePin(tag)

    fun toWaitingOnlinePin(tag: TlvTag): MiuraReader.State.WaitingOnlinePinCommand =
        tag.toPinEvent()?.let {
            // Here the digits come after transactionConfig, whereas PinEntrance takes the digits
            // before it.
            MiuraReader.State.WaitingOnlinePinCommand(
                command.info,
                command.stats,
                command.configuration,
                command.transaction,
                command.transactionConfig,
                it.digits,
                command.commands,
                command.responses,
                command.command
            )
        } ?: command
}
