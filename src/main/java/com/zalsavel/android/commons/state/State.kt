/*
 * Because of out T, a State of a subtype can stand wherever a State of its supertype is expected.
 */
package com.zalsavel.android.commons.state

import com.zalsavel.android.commons.thread.EventsLoop

/**
 * A read-only observable value. An added observer is told the current value at once, then each
 * new one: on the caller's thread, or posted to [EventsLoop] when one is given.
 */
interface State<out T> {
    val value: T

    fun addObserver(observer: StateObserver<T>)

    fun addObserver(observer: StateObserver<T>, loop: EventsLoop)

    fun removeObserver(observer: StateObserver<T>)
}
