/*
 * Log strategy that drops every entry, which silences output without turning logs off.
 */
package com.zalsavel.android.commons.util

class EmptyStrategy : Log.Strategy {
    override fun log(priority: Log.Priority, tag: String, message: String, throwable: Throwable?) {
        //do nothing
    }
}
