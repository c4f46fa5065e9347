/*
 * Holds retry settings for starting the reader configurator and the fixed list of configurator
 * errors that are grouped as network errors.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.Error.BackendError
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.Error.EmptyPayload
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.Error.EmptyResponse
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.Error.NetworkError
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.Error.UnsupportedConversation

private const val STARTER_TAG = "ReaderConfiguratorStarter"
private const val RETRY_TIMEOUT_SEC = 30L
private const val MAX_ATTEMPTS = 10

/**
 * Five ReaderConfigurator.Error values. Any error kind not listed here falls outside this group.
 */
internal val networkErrors = listOf(NetworkError, UnsupportedConversation, EmptyResponse,
                                    EmptyPayload, BackendError)
