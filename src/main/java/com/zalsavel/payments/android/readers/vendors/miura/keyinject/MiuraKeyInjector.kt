/*
 * Declares the contract for the Miura key-injection state manager: the commands it accepts, the
 * states it reports and its error codes, plus a companion factory. A KeyInjectionConfig travels
 * with every injection command and its matching state, so each step keeps the network client and
 * the conversation context.
 */
package com.zalsavel.payments.android.readers.vendors.miura.keyinject

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.manager.readers

interface MiuraKeyInjector : ReaderStateManager {

    companion object {
        /**
         * invoke lets callers write MiuraKeyInjector(...) like a constructor. The implementation
         * always receives the loop from EventsLoop.readers.
         */
        operator fun invoke(
                network: Network,
                appInfo: AppInfo,
                platform: Platform,
                translations: Translations,
                locationInfo: LocationInfo,
                authState: com.zalsavel.android.commons.state.State<AuthState>
        ): MiuraKeyInjector = MiuraKeyInjectorImpl(
                network,
                appInfo,
                platform,
                translations,
                locationInfo,
                authState,
                EventsLoop.readers
        )
    }

    /**
     * The class is sealed, so a when over commands can be exhaustive across these seven cases.
     */
    sealed class Command : ReaderCommand {

        object FetchKeyState : Command()
        object SetKeyIsUpToDate : Command()
        class StartKeyInjection(
                val message: String,
                val config: KeyInjectionConfig
        ) : Command()

        /**
         * Holds commands of the same type that InjectCommandsPayloadParser produces.
         */
        class Batch(
                val commands: List<ParametrisedCommand>,
                val config: KeyInjectionConfig
        ) : Command()

        /**
         * Results are raw byte arrays, the same type that KeyInjectorRequest.responses accepts.
         */
        class BatchResult(
                val results: List<ByteArray>,
                val config: KeyInjectionConfig
        ) : Command()

        /**
         * Unlike the other injection commands, this one carries a single command builder and no
         * config.
         */
        class BatchCommand(
                val command: ParametrisedCommand.Builder
        ) : Command()

        class SetFailed(val error: Error) : Command()
    }

    interface State : ReaderState {

        /**
         * Every state exposes the reader info.
         */
        val info: CardReaderInfo

        interface NoKeyInjected : State

        /**
         * The key status is reported as a raw Int.
         */
        interface InjectedKeyState : State {
            val keyStatus: Int
        }

        interface InjectionStarted : State {
            val config: KeyInjectionConfig
        }

        /**
         * Unlike InjectionBatchResult, this state holds the commands as well as the results.
         */
        interface InjectionBatch : State {
            val config: KeyInjectionConfig
            val results: List<ByteArray>
            val commands: List<ParametrisedCommand>
        }

        interface InjectionBatchResult : State {
            val config: KeyInjectionConfig
            val results: List<ByteArray>
        }

        /**
         * Reports one of the Error values, the same type that SetFailed carries.
         */
        interface InjectionFailed : State {
            val error: Error
        }
    }

    enum class Error {
        EmptyResponse,
        BackendError,
        EmptyContext,
        EmptyPayload,
        UnsupportedConversation,
        NetworkError,
        AuthRequired
    }
}
