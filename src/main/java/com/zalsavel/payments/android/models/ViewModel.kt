/*
 * Contract for a model that exposes observable state and accepts intents.
 */
package com.zalsavel.payments.android.models

import com.zalsavel.android.commons.state.State

interface ViewModel<STATE, INTENT> {
    val state: State<STATE>

    infix fun intent(intent: INTENT)
}
