/*
 * Declares the reader model picker contract: callers observe state and drive it with action. The
 * states run from Initial and Loading to SelectModel, which offers choices, and end in Done or
 * Failed with an Error. Start, Stop and Select come from callers, while the Internal actions share
 * the same entry point. create wires the implementation with a model filter, the user config
 * state, the events loop and a scanner helper that runs on that same loop.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.TransactionConfig
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.ReaderModel

interface ReaderModelPicker {
    /**
     * Fully qualified so it does not clash with the nested State class.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    fun action(action: Action)

    sealed class State {
        object Initial : State() {
            override fun toString() = "Initial"
        }

        object Loading : State() {
            override fun toString() = "Loading"
        }


        class SelectModel(val availableModels: List<AvailableModel>) : State() {
            override fun toString() = "SelectModel[${availableModels.size}]"
        }

        // toString shows only the model, not selectionSkipped.
        class Done(val model: ReaderModel, val selectionSkipped: Boolean) : State() {
            override fun toString() = "Done[$model]"
        }

        class Failed(val error: Error) : State() {
            override fun toString() = "Failed[$error]"
        }
    }

    sealed class Action {
        object Start : Action() {
            override fun toString() = "Start"
        }
        object Stop : Action() {
            override fun toString() = "Stop"
        }

        class Select(val model: ReaderModel) : Action() {
            override fun toString() = "Select[$model]"
        }

        /**
         * Internal actions are ordinary Action subclasses, so action() accepts them like any
         * caller action.
         */
        sealed class Internal : Action() {
            object NoUserConfig : Internal() {
                override fun toString() = "NoUserConfig"
            }

            object NoAvailableModels : Internal() {
                override fun toString() = "NoAvailableModels"
            }

            class AvailableModels(val availableModels: List<ReaderModel>) : Internal() {
                override fun toString() = "AvailableModels"
            }

            class Detected(val readerModel: ReaderModel, val detected: List<Device>) : Internal() {
                override fun toString() = "Detected"
            }
        }
    }

    enum class Error {
        Cancelled,
        NoAvailableModel,
        NotAuthenticated
    }

    companion object {
        /**
         * A null config, or one listing no supported readers, makes the filter return an empty
         * list; otherwise the result keeps the order of PAIRING_SUPPORTED_MODELS.
         */
        internal fun create(userConfig: com.zalsavel.android.commons.state.State<UserConfig?>, eventsLoop: EventsLoop, readerScannerFactory: (ReaderModel) -> ReaderScanner): ReaderModelPicker {
            // Keeps only the pairing-supported models that the transaction config lists as supported readers
            val supportedModelFilter = { config: TransactionConfig? ->
                PAIRING_SUPPORTED_MODELS.filter { model ->
                    config?.supportedReaders.orEmpty().any { model.hasIdentifier(it) }
                }
            }
            return ReaderModelPickerImpl(supportedModelFilter,
                userConfig,
                eventsLoop,
                ReaderModelPickerScannerImpl(eventsLoop, readerScannerFactory))
        }
    }
}
