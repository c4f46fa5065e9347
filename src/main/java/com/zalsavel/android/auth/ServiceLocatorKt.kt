/*
 * Reified helpers turn the inferred property type into its Java class for the locator delegates.
 */
@file:JvmName("ServiceLocatorKt")

package com.zalsavel.android.auth

inline fun <reified T : Any> serviceLocator(): ServiceLocatorDelegate<T> {
    return ServiceLocatorDelegate(T::class.java)
}

internal inline fun <reified T : Any> nullableServiceLocator(): NullableServiceLocatorDelegate<T> {
    return NullableServiceLocatorDelegate(T::class.java)
}
