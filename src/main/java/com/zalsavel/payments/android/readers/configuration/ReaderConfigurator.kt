/*
 * Declares the vocabulary of reader configuration: the commands that drive it, the states a reader
 * reports while configuring, the context a run carries and the errors it can end with. Commands
 * cover starting, sending batches of parametrised commands and returning their byte results,
 * finishing communication, and marking the run done or failed. Every State subtype extends
 * ReaderState.Configuring, so observers of reader state receive these states. The analytics
 * reporter acts only on Started and Failed.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate

public interface ReaderConfigurator : ReaderStateManager {
    public sealed class Command : ReaderCommand {
        public class Start(public val message: String, public val context: ConfigurationContext) : Command() {
            override fun toString(): String = "Configuration.Start"
        }

        /**
         * Batch carries the commands to send and BatchResult carries the raw byte results; both
         * carry a string context.
         */
        internal class Batch(val commands: List<ParametrisedCommand>, val context: String) : Command() {
            override fun toString(): String = "Configuration.Batch"
        }

        internal class BatchResult(val results: List<ByteArray>, val context: String) : Command() {
            override fun toString(): String = "Configuration.BatchResult"
        }

        internal class BatchCommand(val command: ParametrisedCommand.Builder) : Command() {
            override fun toString(): String = "Configuration.BatchCommand"
        }

        internal class FinishCommunication(val namedCommands: Map<String, NamedCommand>, val softwareUpdate: ReaderSoftwareUpdate, val pinByPassSupport: PinByPassSupported) : Command() {
            override fun toString(): String = "Configuration.Finish"
        }

        internal class SetDone(val configuration: ReaderConfiguration) : Command() {
            override fun toString(): String = "Configuration.Done"
        }

        internal class SetFailed(val error: Error, val message: String) : Command() {
            /**
             * Unlike the other labels, this one includes the error name, so the label alone shows
             * the error.
             */
            override fun toString(): String = "Configuration.Failed[$error]"
        }

        /**
         * Implements ReaderCommand directly instead of extending Command, so it sits outside the
         * sealed hierarchy and is not covered by an exhaustive when over Command.
         */
        public object SetNotConfigured : ReaderCommand {
            override fun toString(): String = "Configuration.NotConfigured"
        }
    }

    public interface State : ReaderState.Configuring {
        public interface Started : State {
            public val configurationContext: ConfigurationContext
        }

        public interface CommunicationFinished : State {
            public val namedCommands: Map<String, NamedCommand>
            public val softwareUpdate: ReaderSoftwareUpdate
            public val pinByPassSupport: PinByPassSupported
        }

        /**
         * Unlike BatchResult, a Batch state exposes both the commands and the results.
         */
        public interface Batch : State {
            public val configurationContext: ConfigurationContext
            public val commands: List<ParametrisedCommand>
            public val context: String
            public val results: List<ByteArray>
        }

        public interface BatchResult : State {
            public val configurationContext: ConfigurationContext
            public val context: String
            public val results: List<ByteArray>
        }

        public interface Failed : State {
            public val error: Error
        }
    }

    /**
     * Pairs a Long session with a NetworkClient; Start and the Started, Batch and BatchResult
     * states carry it.
     */
    public class ConfigurationContext(public val session: Long, public val networkClient: NetworkClient)
    /**
     * The analytics reporter writes these constants by enum name into the error field of its
     * Failed event, so renaming a constant changes the reported value.
     */
    public enum class Error {
        EmptySoftwareUpdateCommand,
        EmptyResetDeviceCommand,
        EmptyResponse,
        BackendError,
        EmptyContext,
        EmptyPayload,
        UnsupportedConversation,
        NetworkError,
        AuthRequired,
        InvalidConfiguration
    }
}
