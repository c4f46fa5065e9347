package com.zalsavel.android.auth

import kotlin.reflect.KProperty

/**
 * A delegate class to fetch services configured in the [ServiceLocator] or null if none is configured
 */
internal class NullableServiceLocatorDelegate<T>(private val type: Class<T>) {
    /**
     * Only an IllegalArgumentException from locate becomes null; any other exception propagates.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = try {
        ServiceLocator.locate(type)
    }
    catch (e: IllegalArgumentException) {
        null
    }
}
