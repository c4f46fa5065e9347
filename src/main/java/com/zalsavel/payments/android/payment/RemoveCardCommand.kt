/*
 * Commands for the card-removal step: query card presence, show a removal message, or mark the
 * card removed.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand
import java.util.UUID

sealed class RemoveCardCommand : ReaderCommand {
    class GetCardStatus(val transactionId: UUID) : RemoveCardCommand()
    class ShowRemoveCardMessage(val transactionId: UUID, val message : String) : RemoveCardCommand()
    class SetCardIsRemoved(val transactionId: UUID) : RemoveCardCommand()
}
