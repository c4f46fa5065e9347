@file:JvmName("MutableStateKt")

package com.zalsavel.payments.android.core

import com.zalsavel.android.commons.state.MutableState

/**
 * [MutableState.update] that tells whether [mapper] gave a new state: the SDK's state machines
 * answer a command with whether it changed anything. The mapper runs inside the update, so the
 * answer belongs to this very update.
 */
internal fun <T> MutableState<T>.updateChanged(mapper: (T) -> T): Boolean {
    var changed = false
    update { old -> mapper(old).also { changed = it !== old } }
    return changed
}
