/*
 * Contract for reading the current wall-clock time in milliseconds.
 */
package com.zalsavel.android.commons.util

interface SystemTime {
    val current: Long
}
