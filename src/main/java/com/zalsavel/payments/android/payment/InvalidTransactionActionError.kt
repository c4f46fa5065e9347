/*
 * Signals an action that a transaction's current state cannot accept, naming both.
 */
package com.zalsavel.payments.android.payment

internal class InvalidTransactionActionError(
    state: Transaction.State,
    action: Transaction.Action
) : AssertionError("Invalid action $action in state ${state.javaClass.simpleName}")
