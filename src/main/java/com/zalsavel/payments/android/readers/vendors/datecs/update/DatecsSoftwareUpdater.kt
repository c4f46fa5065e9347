/*
 * Models a Datecs reader software update as statuses and commands. Preparing holds raw reader
 * responses, and InProgress counts results against a command list. The commands carry the
 * builders, command lists or error that each step needs, and one UpdateContext travels through
 * both kinds.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError

internal interface DatecsSoftwareUpdater {

    sealed class Status : ReaderUpdateStatus {
        class Preparing(
            val responses: List<ByteArray>,
            val context: UpdateContext
        ) : Status(), ReaderUpdateStatus.InProgress {
            override val progress: Int = 0

            override fun toString() = "Preparing"
        }

        class InProgress(
            val results: List<ByteArray>,
            val commands: List<ParametrisedCommand>,
            val context: UpdateContext
        ) : Status(), ReaderUpdateStatus.InProgress {
            /**
             * Rounds up, so one result out of three commands reports ceil(33.3) = 34, and 100 is
             * reached only once results match commands in size.
             */
            override val progress = Math.ceil(results.size * 100.0 / commands.size).toInt()

            override fun toString() = "InProgress ${results.size}/${commands.size}"
        }
    }


    sealed class Command : ReaderCommand {
        object Reconnect : Command()
        object RebootTimeout : Command()
        object Restart : Command()
        object SetBatch : Command()
        class SetFailed(val error: UpdateReaderError) : Command()
        class SetInProgress(
            val commands: List<ParametrisedCommand>,
            val context: UpdateContext
        ) : Command()

        class SetRebooting(val command: ParametrisedCommand.Builder) : Command()
        class RunCommand(val command: ParametrisedCommand.Builder) : Command()
    }

    /**
     * Shared by Preparing, InProgress and SetInProgress, so the session, finalize command and
     * network client move with each step.
     */
    class UpdateContext(
        val session: Long,
        val context: String,
        val finalizeCommand: ParametrisedCommand,
        val networkClient: NetworkClient
    )
}
