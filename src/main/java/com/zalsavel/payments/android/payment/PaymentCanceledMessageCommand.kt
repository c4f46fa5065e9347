/*
 * Defines the reader command that asks a reader to display a canceled-payment message for one
 * transaction.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand
import java.util.UUID

sealed class PaymentCanceledMessageCommand : ReaderCommand {

    class ShowPaymentCanceledMessage(val transactionId: UUID, val message: String) : PaymentCanceledMessageCommand()
}
