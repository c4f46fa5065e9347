/*
 * Contract that exposes the OS version and compares it with required levels.
 */
package com.zalsavel.android.commons.util

interface PlatformVersion {
    fun isAtLeast(version : Version) : Boolean
    val code : String
}
