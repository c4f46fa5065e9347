/*
 * Turns each registered reader's configuration progress into analytics events. register creates
 * one ReaderConfigurationStateObserver per tag and subscribes it to that reader's state on the
 * events loop, and forget removes and unsubscribes it. Each observer folds incoming ReaderState
 * values into its own State through MutableState. mutate compares the old and new State and sends
 * a Gdp event only on the Initial-to-Started, Started-to-Failed and Started-to-Finished
 * transitions. The observers map is only touched inside synchronized(this).
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import org.json.JSONObject

internal class ReaderConfigurationAnalyticsReporter(private val analytics: Analytics, private val eventsLoop: EventsLoop, private val appInfo: AppInfo) : ReaderStateManager {
    /**
     * Keyed by the tag given to register; each entry holds the subscription that forget must undo.
     */
    private val observers = mutableMapOf<String, ReaderConfigurationStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // The check and the insert happen under one lock, so two concurrent registrations of the
        // same tag cannot both succeed; subscribing happens after the lock is released.
        val observer = synchronized(this) {
            if (observers.containsKey(tag)) {
                // A tag must be forgotten before it is registered again; a duplicate throws and
                // leaves the existing observer in place.
                throw AssertionError("Reader with tag '$tag' already registered")
            } else {
                ReaderConfigurationStateObserver(reader, analytics, appInfo)
                    .also {
                        observers[tag] = it
                    }
            }
        }

        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        val observer = synchronized(this) {
            observers.remove(tag)
        }

        // An unknown or already forgotten tag makes remove return null, so nothing is
        // unsubscribed.
        observer?.unregister()
    }

    internal sealed class State {
        object Initial : State()

        class ReaderConfigurationStarted(val serial: String, val readerType: String, val sdkVersion: String) : State() {
            override fun toString(): String = "ReaderConfigurationStarted(serial: $serial, readerType: $readerType, sdkVersion: $sdkVersion)"
        }

        class ReaderConfigurationFailed(val serial: String, val readerType: String, val error: ReaderConfigurator.Error, val sdkVersion: String) : State() {
            override fun toString(): String = "ReaderConfigurationFailed(serial: $serial, readerType: $readerType, error: $error, sdkVersion: $sdkVersion)"
        }

        class ReaderConfigurationFinished(val serial: String, val readerType: String, val sdkVersion: String) : State() {
            override fun toString(): String = "ReaderConfigurationFinished(serial: $serial, readerType: $readerType, sdkVersion: $sdkVersion)"
        }
    }

    internal class ReaderConfigurationStateObserver(private val reader: Reader, private val analytics: Analytics, private val appInfo: AppInfo) {

        /**
         * Starts at Initial; mutate is supplied as the mutator and receives the old and new State.
         */
        private val state = MutableState.create<State>(initialState = State.Initial, mutator = this::mutate)

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // The lambda parameter named state shadows this field, so the field is reached
                // through the outer this; reader states other than Configuring and Configured
                // leave the current State as it is.
                this@ReaderConfigurationStateObserver.state.update {
                    when (state) {
                        is ReaderState.Configuring -> reduce(it, state)

                        is ReaderState.Configured -> reduce(it, state)

                        else -> it
                    }
                }
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        /**
         * Any Configured reader state maps to Finished, whatever the current State; readerType is
         * the model identifier derived from the reader's capabilities.
         */
        fun reduce(current: State, readerState: ReaderState.Configured): State = State.ReaderConfigurationFinished(readerState.info.serial, readerState.info.model.identifier(readerState.info.capabilities), appInfo.sdkVersion)

        /**
         * Only Started and Failed change the State; Batch, BatchResult, CommunicationFinished and
         * any other configuring state return current unchanged.
         */
        fun reduce(current: State, readerState: ReaderState.Configuring): State = when (readerState) {
            is ReaderConfigurator.State.Started -> State.ReaderConfigurationStarted(readerState.info.serial, readerState.info.model.identifier(readerState.info.capabilities), appInfo.sdkVersion)

            is ReaderConfigurator.State.Failed -> State.ReaderConfigurationFailed(readerState.info.serial, readerState.info.model.identifier(readerState.info.capabilities), readerState.error, appInfo.sdkVersion)

            else -> current
        }

        /**
         * Reports transitions, not states. For example, Initial then Started sends Started, and
         * Started then Failed sends Failed. A retry going from Failed to Started sends nothing, so
         * a later Finished is reported without a new Started event. Going from Initial straight to
         * Finished also sends nothing.
         */
        internal fun mutate(old: State, state: State) {

            if (old is State.Initial && state is State.ReaderConfigurationStarted) {
                JSONObject()
                    .apply {
                        put("serialNumber", state.serial)
                        put("readerType", state.readerType)
                        put("sdkVersion", state.sdkVersion)
                    }
                    .also {
                        dispatch(CONFIGURATION_STARTED, it)
                    }
            }

            if (old is State.ReaderConfigurationStarted && state is State.ReaderConfigurationFailed) {
                JSONObject()
                    .apply {
                        put("serialNumber", state.serial)
                        put("readerType", state.readerType)
                        // The error is written as its enum name, such as NetworkError.
                        put("error", state.error.toString())
                        put("sdkVersion", state.sdkVersion)
                    }
                    .also {
                        dispatch(CONFIGURATION_FAILED, it)
                    }
            }

            if (old is State.ReaderConfigurationStarted && state is State.ReaderConfigurationFinished) {
                JSONObject()
                    .apply {
                        put("serialNumber", state.serial)
                        put("readerType", state.readerType)
                        put("sdkVersion", state.sdkVersion)
                    }
                    .also {
                        dispatch(CONFIGURATION_FINISHED, it)
                    }
            }
        }

        private fun dispatch(action: String, it: JSONObject) {
            // Every event uses the same fixed domain, subdomain and page constants; only the
            // action and the payload vary.
            analytics.dispatch(Gdp.Event(DOMAIN, SUBDOMAIN, PAGE, action, it))
        }
    }
}

private const val DOMAIN = "CardReader"
private const val SUBDOMAIN = "Configuration"
private const val PAGE = "Background"
private const val CONFIGURATION_STARTED = "Started"
private const val CONFIGURATION_FAILED = "Failed"
private const val CONFIGURATION_FINISHED = "Finished"
