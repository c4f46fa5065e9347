/*
 * A success-or-failure value with chaining helpers; Failure is a Result of Nothing, so map and
 * flatMap return that same Failure for any target type without calling the mapper.
 */
package com.zalsavel.android.auth

/**
 * The outcome of an auth operation: the data, or the throwable that stopped it.
 */
sealed class Result<out T> {

    class Success<out T>(val data: T) : Result<T>()

    class Failure(val throwable: Throwable = IllegalStateException("Operation failed")) : Result<Nothing>()

    /**
     * Success(2).map { it * 3 } gives Success(6); a Failure passes through unchanged.
     */
    fun <R> map(mapper: (T) -> R): Result<R> = when (this) {
        is Success -> Success(mapper(data))
        is Failure -> this
    }

    fun <R> flatMap(mapper: (T) -> Result<R>): Result<R> = when (this) {
        is Success -> mapper(data)
        is Failure -> this
    }

    /**
     * Both hooks return the receiver itself, so they can be chained.
     */
    fun onSuccess(block: (T) -> Unit): Result<T> = also { if (it is Success) block(it.data) }

    fun onFailure(block: (Failure) -> Unit): Result<T> = also { if (it is Failure) block(it) }

    override fun toString(): String = when (this) {
        is Success -> "Success($data)"
        is Failure -> "Failure($throwable)"
    }
}
