/*
 * Declares the callback through which a State hands each value it takes to an observer.
 */
package com.zalsavel.android.commons.state

/**
 * Receives every value a [State] takes, starting with the one it holds when the observer is added.
 */
fun interface StateObserver<in T> {
    fun onNext(value: T)
}
