/*
 * Pairs an interface for updatable state with a lock-based implementation. One lock serialises
 * updates and guards the observer list, and the mapper, the mutator and every direct delivery run
 * while holding it. Change is tested by identity: update { it } returns false, but an equal copy
 * returns true and is delivered.
 */
package com.zalsavel.android.commons.state

import com.zalsavel.android.commons.thread.EventsLoop

/**
 * A [State] changed through [update]: the mapper turns the current value into the next one, the
 * mutator sees (old, new) inside the update, and observers are told the new value. An update that
 * returns the same object changes nothing and tells no one; update answers whether it changed.
 */
interface MutableState<T> : State<T> {

    fun update(mapper: (T) -> T): Boolean

    companion object {
        fun <T> create(initialState: T, mutator: (T, T) -> Unit = { _, _ -> }): MutableState<T> =
            MutableStateImpl(initialState, mutator)
    }
}

internal class MutableStateImpl<T>(initial: T, private val mutator: (T, T) -> Unit) : MutableState<T> {

    private val lock = Any()
    private val observers = mutableListOf<Pair<StateObserver<T>, EventsLoop?>>()

    /**
     * Volatile so that value can be read without taking the lock.
     */
    @Volatile
    override var value: T = initial
        private set

    override fun update(mapper: (T) -> T): Boolean {
        synchronized(lock) {
            val old = value
            val new = mapper(old)
            if (new === old) return false
            value = new
            // The mutator runs after value is set and before any observer hears of the change.
            // Observers are walked over a copy, so one that removes itself in onNext does not
            // break the loop.
            mutator(old, new)
            // Observers are told inside the lock, so every observer sees the values in order.
            observers.toList().forEach { (observer, loop) -> deliver(observer, loop, new) }
            return true
        }
    }

    override fun addObserver(observer: StateObserver<T>) = add(observer, null)

    override fun addObserver(observer: StateObserver<T>, loop: EventsLoop) = add(observer, loop)

    override fun removeObserver(observer: StateObserver<T>) {
        synchronized(lock) { observers.removeAll { it.first === observer } }
    }

    private fun add(observer: StateObserver<T>, loop: EventsLoop?) {
        synchronized(lock) {
            // Duplicates are allowed: an observer added twice receives every value twice, until
            // removeObserver drops both entries.
            observers.add(observer to loop)
            deliver(observer, loop, value)
        }
    }

    private fun deliver(observer: StateObserver<T>, loop: EventsLoop?, value: T) {
        when (loop) {
            null -> observer.onNext(value)
            // A value posted before the observer was removed is dropped on arrival.
            else -> loop.post { if (synchronized(lock) { observers.any { it.first === observer } }) observer.onNext(value) }
        }
    }
}
