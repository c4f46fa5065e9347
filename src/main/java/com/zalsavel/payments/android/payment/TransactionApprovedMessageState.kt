/*
 * Reader states for the approved-message step: the message is being shown, or it has been shown.
 */
package com.zalsavel.payments.android.payment

sealed interface TransactionApprovedMessageState : TransactionReaderStates.ApprovedMessage {

    interface ShowingApprovedMessage : TransactionApprovedMessageState

    interface ApprovedMessageShown : TransactionApprovedMessageState
}
