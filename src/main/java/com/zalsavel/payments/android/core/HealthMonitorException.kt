/*
 * An exception that carries a tag string alongside its message.
 */
package com.zalsavel.payments.android.core

class HealthMonitorException(val tag: String, message: String) : Exception(message)
