/*
 * Declares the SDK's tagged logging API, pluggable output strategies and a root log exposed
 * through the companion object. Each log call goes to the strategy, which writes the entry out.
 * Child logs made with get form a tree whose settings fall back to their parent.
 */
package com.zalsavel.android.commons.util

const val TAG = "zalsaVel-SDK"
/**
 * The fallback strategy used by any log whose chain sets none, so output reaches logcat by
 * default.
 */
internal val DEFAULT_LOG_STRATEGY : LogcatStrategy = LogcatStrategy()

interface Log {

    interface Strategy {
        fun log(priority: Priority, tag: String, message: String, throwable: Throwable? = null)
    }

    enum class Priority {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        ASSERT
    }

    var enabled : Boolean
    var strategy: Strategy

    fun v(message: String? = null, throwable: Throwable? = null)
    fun d(message: String? = null, throwable: Throwable? = null)
    fun i(message: String? = null, throwable: Throwable? = null)
    fun w(message: String? = null, throwable: Throwable? = null)
    fun e(message: String? = null, throwable: Throwable? = null)
    fun wtf(message: String? = null, throwable: Throwable? = null)
    // Returns a child log under a compound tag, so each subsystem gets its own tag and still
    // inherits settings.
    operator fun get(subTag: String) : Log

    /**
     * The SDK's root log, tagged [TAG]; children made with get inherit its settings.
     */
    companion object : Log by LogImpl(TAG, null, ::childLog)
}

/**
 * Passed as the factory, so every child can create its own children in the same way.
 */
private fun childLog(tag: String, parent: Log): Log = LogImpl(tag, parent, ::childLog)
