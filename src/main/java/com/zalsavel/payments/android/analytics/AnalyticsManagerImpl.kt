/*
 * Queues analytics events and flushes them to every client in parallel. dispatch stores an event
 * and asks the Scheduler for a flush. startDispatching builds a fresh Dispatcher per client,
 * switches the state from Ready to Working and starts them. The state returns to Ready once every
 * dispatcher is Done. Storage writes and state changes all run as tasks posted to the one
 * EventsLoop.
 */
package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import org.json.JSONObject

/**
 * Stores each event and plans a flush; a flush runs one [Dispatcher] per client and is Working
 * until all of them are done.
 */
internal class AnalyticsManagerImpl(
    private val clients: List<AnalyticsClient>,
    private val storage: EventStorage,
    private val loop: EventsLoop
) : AnalyticsManager {

    private val _state = MutableState.create<AnalyticsManager.State>(AnalyticsManager.State.Ready)

    override val state: com.zalsavel.android.commons.state.State<AnalyticsManager.State> = _state

    override fun dispatch(tag: String, json: JSONObject, scheduler: Scheduler) {
        loop.post {
            storage.add(tag, json)
            scheduler.schedule()
        }
    }

    override fun startDispatching() {
        loop.post {
            // A flush already Working is not restarted: the call is dropped, and events stored in
            // the meantime wait for the next flush.
            if (_state.value !is AnalyticsManager.State.Ready) return@post
            val observers = clients.map { client ->
                val dispatcher = Dispatcher(client, storage, loop)
                // The observer ignores the state it receives and lets onDispatcherState re-check
                // every dispatcher.
                dispatcher to StateObserver<Dispatcher.State> { onDispatcherState() }
            }
            // Working holds all pairs before any dispatcher starts, so onDispatcherState always
            // sees the full set.
            _state.update { AnalyticsManager.State.Working(observers) }
            observers.forEach { (dispatcher, observer) ->
                dispatcher.state.addObserver(observer, loop)
                dispatcher.start()
            }
        }
    }

    private fun onDispatcherState() {
        val working = _state.value as? AnalyticsManager.State.Working ?: return
        // Done(false) counts as finished too. With two clients, one failed and one still Sending
        // keeps Working; once the second is Done the observers are detached and the state is
        // Ready.
        if (working.observers.all { it.first.state.value is Dispatcher.State.Done }) {
            working.observers.forEach { (dispatcher, observer) -> dispatcher.state.removeObserver(observer) }
            _state.update { AnalyticsManager.State.Ready }
        }
    }
}
