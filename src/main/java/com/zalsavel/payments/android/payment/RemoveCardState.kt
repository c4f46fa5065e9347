/*
 * Reader state types for the card-removal step, each extending a phase in TransactionReaderStates.
 */
package com.zalsavel.payments.android.payment

internal interface RemoveCardState {
    interface WaitingCardStatus : TransactionReaderStates.ApprovedMessage
    interface CardStatus : TransactionReaderStates.RemoveCard
    interface RemoveCardMessageShown : TransactionReaderStates.RemoveCard
    interface CardIsRemoved : TransactionReaderStates.Completing
}
