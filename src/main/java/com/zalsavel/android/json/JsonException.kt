/*
 * Unchecked exception for JSON failures, optionally wrapping a cause.
 */
package com.zalsavel.android.json

class JsonException(
    message: String,
    cause: Throwable? = null
) : RuntimeException(message, cause)
