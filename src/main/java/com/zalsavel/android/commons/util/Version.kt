/*
 * Contract for a version identified by its integer code.
 */
package com.zalsavel.android.commons.util

interface Version {
    val code : Int
}
