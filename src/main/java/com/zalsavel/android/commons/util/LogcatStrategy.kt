/*
 * Sends each entry to Android logcat, mapping every SDK priority to the matching android.util.Log
 * call. ASSERT maps to wtf.
 */
package com.zalsavel.android.commons.util

class LogcatStrategy : Log.Strategy {
    override fun log(priority: Log.Priority, tag: String, message: String, throwable: Throwable?) {
        when(priority) {
            Log.Priority.VERBOSE -> android.util.Log.v(tag, message, throwable)
            Log.Priority.DEBUG -> android.util.Log.d(tag, message, throwable)
            Log.Priority.INFO -> android.util.Log.i(tag, message, throwable)
            Log.Priority.WARN -> android.util.Log.w(tag, message, throwable)
            Log.Priority.ERROR -> android.util.Log.e(tag, message, throwable)
            Log.Priority.ASSERT -> android.util.Log.wtf(tag, message, throwable)
        }
    }
}
