@file:JvmName("ResultKt")

package com.zalsavel.android.auth

import android.util.Base64
import com.zalsavel.android.auth.exceptions.UnauthorizedException
import com.zalsavel.android.net.Response
import java.io.IOException

/**
 * Wraps any non-null value as a success.
 */
fun <T : Any> T.asResult() = Result.Success(this)

/**
 * Wraps any Throwable as a failure.
 */
fun <TError : Throwable> TError.asResult() = Result.Failure(throwable = this)

/**
 * Wraps a value, null included, as a success of the given type.
 */
fun <T> asResult(value: T): Result<T> = Result.Success(value)

/**
 * The failure a response that was not successful stands for: UnauthorizedException for 401,
 * otherwise an IOException naming the code and the error text.
 */
internal fun Response<*>.toException(): Exception = when (code) {
    401 -> UnauthorizedException()
    else -> IOException("HTTP $code from ${request.url}: ${errorBody.orEmpty()}")
}

fun String.toBase64(): String = toByteArray(Charsets.UTF_8).toBase64()

/** URL-safe Base64 without padding, so the text can go into a query parameter as is. */
fun ByteArray.toBase64(): String = Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

fun String.fromBase64(): String = Base64.decode(this, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING).toString(Charsets.UTF_8)
