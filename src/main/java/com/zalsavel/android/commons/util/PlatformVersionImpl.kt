/*
 * Wraps the integer SDK level. With level 30, isAtLeast on code 29 or 30 is true.
 */
package com.zalsavel.android.commons.util

class PlatformVersionImpl(private val versionCode: Int) : PlatformVersion {

    override val code: String = versionCode.toString()

    override fun isAtLeast(version: Version): Boolean = versionCode >= version.code
}
