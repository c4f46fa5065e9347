/*
 * Implements one log node in a tree. Each node can override enabled and strategy locally and
 * otherwise reads them live from its parent. Every priority method feeds the same prepareLog gate
 * before output goes to the resolved strategy.
 */
package com.zalsavel.android.commons.util

class LogImpl(private val tag: String,
              private val parentLog: Log? = null,
              private val factory : (String, Log) -> Log) : Log {

    /**
     * Null means "inherit", so changing the parent later still affects this child until it sets
     * its own value.
     */
    private var _enabled: Boolean? = null
    /**
     * If no log in the chain sets a value, the root's parent is null and the result is false, so
     * logging is off until enabled somewhere.
     */
    override var enabled: Boolean
        get() = (_enabled ?: parentLog?.enabled) == true
        set(value) {
            _enabled = value
        }

    private var _strategy: Log.Strategy? = null

    /**
     * Resolution order is this log, then its ancestors, then logcat, so a strategy set on the root
     * applies to every child that sets none.
     */
    override var strategy: Log.Strategy
        get() = _strategy ?: parentLog?.strategy ?: DEFAULT_LOG_STRATEGY
        set(value) {
            _strategy = value
        }

    override fun v(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.VERBOSE, message, throwable)
    }

    override fun d(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.DEBUG, message, throwable)
    }

    override fun i(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.INFO, message, throwable)
    }

    override fun w(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.WARN, message, throwable)
    }

    override fun e(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.ERROR, message, throwable)
    }

    override fun wtf(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.ASSERT, message, throwable)
    }

    /**
     * Child tags chain with colons, so "zalsaVel-SDK"["Reader"] gives "zalsaVel-SDK:Reader"; the
     * child inherits from this log.
     */
    override fun get(subTag: String) = factory("$tag:$subTag", this)

    /**
     * A call with both message and throwable null writes nothing. A throwable-only call goes out
     * with an empty message string.
     */
    private fun prepareLog(priority: Log.Priority, message: String?, throwable: Throwable?) {
        if (enabled && (throwable != null || message != null)) {
            strategy.log(priority, tag, message ?: "", throwable)
        }
    }
}
