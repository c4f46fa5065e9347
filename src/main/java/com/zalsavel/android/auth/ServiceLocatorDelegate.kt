/*
 * Property delegate that asks ServiceLocator for its class on every read, caching nothing.
 */
package com.zalsavel.android.auth

import kotlin.reflect.KProperty

class ServiceLocatorDelegate<out T>(private val type: Class<out T>) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return ServiceLocator.locate(type)
    }
}
