/*
 * Pairs an untyped service object with an integer priority value.
 */
package com.zalsavel.android.auth

internal data class ServiceInfo(val priority: Int, val service: Any)
