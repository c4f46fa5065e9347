@file:JvmName("ResultKt")

package com.zalsavel.android.auth

/**
 * Wraps any non-null value as a success.
 */
fun <T : Any> T.asResult() = Result.Success(this)

/**
 * Wraps any Throwable as a failure.
 */
fun <TError : Throwable> TError.asResult() = Result.Failure(throwable = this)
