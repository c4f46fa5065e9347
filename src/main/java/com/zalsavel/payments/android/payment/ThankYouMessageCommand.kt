/*
 * Command that tells the reader to show a thank-you message for a transaction.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand
import java.util.UUID

sealed class ThankYouMessageCommand : ReaderCommand {
    class ShowThankYouMessage(
        val transactionId: UUID, val message: String
    ) : ThankYouMessageCommand()
}
