/*
 * Lists the closed set of ReaderCommand values used here: connect, get info, three state settings
 * each carrying a message string, stop transaction and disconnect.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.payments.android.readers.core.ReaderCommand

internal sealed interface ManagerReaderCommand : ReaderCommand {

    object Connect : ManagerReaderCommand

    object GetInfo : ManagerReaderCommand

    class SetReadyState(val message: String) : ManagerReaderCommand

    class SetWaitingAmount(val message: String) : ManagerReaderCommand

    class SetUpdating(val message: String) : ManagerReaderCommand

    object StopTransaction : ManagerReaderCommand

    object Disconnect : ManagerReaderCommand
}
