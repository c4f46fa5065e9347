/*
 * Sends one client's stored events in batches of at most its maxBatchSize, sending each batch only
 * after the previous one succeeded. start posts sendNextBatch to the EventsLoop, and both network
 * callbacks post back to that loop, so peeks, removals and state changes all run there. The state
 * goes Idle, Sending, Done and never leaves Done, so every flush needs a new Dispatcher.
 */
package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import java.io.IOException

/**
 * Sends the stored events of one client's tag, batch after batch, until none is left or a batch
 * fails. Events are removed only once their batch went through.
 */
class Dispatcher internal constructor(
    private val client: AnalyticsClient,
    private val storage: EventStorage,
    private val loop: EventsLoop
) {

    sealed class State {
        object Idle : State() {
            override fun toString() = "Idle"
        }

        object Sending : State() {
            override fun toString() = "Sending"
        }

        class Done(val isSuccessful: Boolean) : State() {
            override fun toString() = "Done[$isSuccessful]"
        }
    }

    private val _state = MutableState.create<State>(State.Idle)

    val state: com.zalsavel.android.commons.state.State<State> = _state

    fun start() = loop.post { sendNextBatch() }

    private fun sendNextBatch() {
        // With 120 stored events and maxBatchSize 50, the batches are 50, 50 and 20; the fourth
        // peek is empty and gives Done(true).
        val batch = storage.peek(client.tag, client.maxBatchSize)
        if (batch.isEmpty()) {
            _state.update { State.Done(true) }
            return
        }
        _state.update { State.Sending }
        client.request(batch.map { it.second }, object : NetworkClient.Callback {
            // A failed request ends the flush with the batch still stored, so it is sent again on
            // a later flush.
            override fun onFailure(e: IOException) {
                Log.analytics.w("Sending ${client.tag} events failed", e)
                loop.post { _state.update { State.Done(false) } }
            }

            override fun onResponse(response: NetworkClient.Response) {
                loop.post {
                    if (response.isSuccessful) {
                        // Removal is by the peeked ids, so events stored while the request ran are
                        // kept for the next batch.
                        storage.remove(client.tag, batch.map { it.first })
                        sendNextBatch()
                    } else {
                        Log.analytics.w("Sending ${client.tag} events failed: ${response.code}")
                        _state.update { State.Done(false) }
                    }
                }
            }
        })
    }
}
