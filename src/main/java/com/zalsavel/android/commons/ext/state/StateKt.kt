/*
 * Bridges State to LiveData by attaching one observer in onActive and detaching it in onInactive.
 */
@file:JvmName("StateKt")

package com.zalsavel.android.commons.ext.state

import androidx.lifecycle.LiveData
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

/**
 * A LiveData that follows the state while it has active observers, delivering on the main thread.
 */
fun <T> State<T>.toLiveData(): LiveData<T> = StateLiveData(this)

private class StateLiveData<T>(private val state: State<T>) : LiveData<T>() {

    // A single observer instance is kept so that removeObserver, which compares by identity, can
    // find it.
    private val observer = StateObserver<T> { setValue(it) }

    // Delivery is posted to the main loop, which is what makes calling setValue here legal.
    override fun onActive() = state.addObserver(observer, EventsLoop.main)

    override fun onInactive() = state.removeObserver(observer)
}
