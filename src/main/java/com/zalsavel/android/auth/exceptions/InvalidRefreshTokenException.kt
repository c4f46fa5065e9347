/*
 * Unchecked exception for an invalid refresh token, whose optional message defaults to null.
 */
package com.zalsavel.android.auth.exceptions

class InvalidRefreshTokenException(message: String? = null) : RuntimeException(message)
