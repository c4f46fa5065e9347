/*
 * Tunes the retry loop: the timer period, the attempt cap before WaitingReboot, the events-loop
 * tag prefix, and the error sets.
 */
package com.zalsavel.payments.android.readers.vendors.miura.keyinject

internal const val RETRY_TIMEOUT_SEC = 30L
internal const val MAX_ATTEMPTS = 10
internal const val STARTER_TAG = "MiuraKeyInjectorStarter"

/**
 * Errors that a network reconnect alone can trigger a retry for.
 */
internal val networkErrors = listOf(
    MiuraKeyInjector.Error.NetworkError,
    MiuraKeyInjector.Error.UnsupportedConversation,
    MiuraKeyInjector.Error.EmptyResponse,
    MiuraKeyInjector.Error.EmptyPayload,
    MiuraKeyInjector.Error.BackendError
)

internal val allErrors = MiuraKeyInjector.Error.values().toList()
