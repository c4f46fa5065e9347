package com.zalsavel.android.auth.executor

internal interface Executor {

    companion object {
        /**
         * Each call builds a new ExecutorImpl, so instances share no state through this factory.
         */
        fun create(): Executor = ExecutorImpl()
    }

    fun isIdle(): Boolean

    fun execute(
        task: () -> Unit,
        onComplete: () -> Unit = {},
        onError: (Throwable) -> Unit = {}
    )

    /**
     * The task's result is passed to onResult; failures go to onError, which ignores them by
     * default.
     */
    fun <T> execute(
        task: () -> T,
        onResult: (T) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    )

    /**
     * The delay is a Long whose unit is not stated here.
     */
    fun schedule(
        task: () -> Unit,
        delay: Long,
        onComplete: () -> Unit = {},
        onError: (Throwable) -> Unit = {}
    )

    fun <T> schedule(
        task: () -> T,
        delay: Long,
        onResult: (T) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    )
}
