package com.zalsavel.payments.android.readers.manager

import com.zalsavel.payments.android.readers.core.ReaderCommand

/**
 * Its members implement ReaderCommand directly rather than this interface, so they are not
 * ManagerReaderCommand instances.
 */
internal sealed interface ManagerReaderCommand : ReaderCommand {

    object Connect : ReaderCommand

    object GetInfo : ReaderCommand

    class SetReadyState(val message: String) : ReaderCommand

    class SetWaitingAmount(val message: String) : ReaderCommand

    class SetUpdating(val message: String) : ReaderCommand

    object StopTransaction : ReaderCommand

    object Disconnect : ReaderCommand
}
