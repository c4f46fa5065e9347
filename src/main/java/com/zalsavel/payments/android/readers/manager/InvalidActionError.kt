/*
 * Assertion failure naming an action rejected by the readers manager in its current state.
 */
package com.zalsavel.payments.android.readers.manager

internal class InvalidActionError(state: ReadersManager.State, action: ReadersManager.Action) :
  AssertionError("Invalid action $action in state $state")
