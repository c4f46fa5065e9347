package com.zalsavel.payments.android.readers.core.update

/**
 * Carried by Failed.error into ReaderSoftwareUpdateState.Failed on the card reader state.
 */
enum class UpdateReaderError {
    EmptyDescriptor,
    EmptyResponse,
    BackendError,
    EmptyContext,
    EmptyPayload,
    EmptyCommands,
    UnsupportedConversation,
    NetworkError,
    AuthRequired,
}
