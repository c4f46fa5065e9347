/*
 * Declares the commands and states that a Datecs update-descriptor fetcher exchanges with a
 * reader, and is itself a ReaderStateManager. The commands cover a single built command, a batch,
 * failure and completion. The states are configuring states that carry the reader configuration,
 * and the batch state also exposes its commands, context and results.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus

interface DatecsUpdateDescriptorsFetcher : ReaderStateManager {
    sealed class Command : ReaderCommand {
        class RunCommand(val command: ParametrisedCommand.Builder) : Command()
        /**
         * Runs a list of commands in one go; the context travels with the batch.
         */
        class Batch(val context: String, val commands: List<ParametrisedCommand>) : Command()
        /**
         * Failure carries a configurator error plus a human-readable message.
         */
        class Failed(val error: ReaderConfigurator.Error, val message: String) : Command()
        /**
         * Completion reports the resulting update status.
         */
        class Done(val status: ReaderUpdateStatus) : Command()
    }

    interface State : ReaderState.Configuring {
        val configuration: ReaderConfiguration

        interface Fetch : State
        /**
         * State while a batch runs. Results hold one entry per command.
         */
        interface Batch : State {
            val commands: List<ParametrisedCommand>
            val context: String
            val results: List<ByteArray>
        }
    }
}
