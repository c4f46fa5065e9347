/*
 * Unchecked exception whose message says the SDK must be initialized first.
 */
package com.zalsavel.payments.android.sdk

internal class NotInitializedException : RuntimeException("ZalsaVel SDK must be initialized before") {

}
