/*
 * Holds the header list that NetworkImplV21.planet passes to every client it builds.
 */
@file:JvmName("NetworkKt")

package com.zalsavel.android.commons.network

internal val PLANET_HEADERS = listOf(
    Pair("API-Version", 22.toString())
)
