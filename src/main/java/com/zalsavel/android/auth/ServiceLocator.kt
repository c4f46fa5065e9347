/*
 * A process-wide registry mapping a class to its registered services; callers fill services
 * directly and read through locate.
 */
package com.zalsavel.android.auth

/**
 * Where the SDK's components find the instances others registered: for each type, the services
 * given for it, the one with the highest priority winning.
 */
internal object ServiceLocator {

    val services: MutableMap<Class<*>, MutableList<ServiceInfo>> = mutableMapOf()

    /** Throws IllegalArgumentException when nothing is registered for [type]. */
    fun <T> locate(type: Class<out T>): T {
        // Only an exact class key matches, not a supertype; among equal priorities maxByOrNull
        // keeps the first in the list.
        val info = services[type]?.maxByOrNull { it.priority }
            ?: throw IllegalArgumentException("No service registered for ${type.name}")
        @Suppress("UNCHECKED_CAST")
        return info.service as T
    }
}
