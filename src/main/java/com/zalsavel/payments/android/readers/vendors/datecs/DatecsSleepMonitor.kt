/*
 * Sends a sleep check command to registered DatecsV2 readers whenever their state becomes
 * DeepSleep. register keeps one observer per tag and subscribes it on the events loop, and forget
 * removes and unsubscribes it. The map is locked on the monitor, while subscribing and
 * unsubscribing happen outside the lock.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager

/**
 * Watches registered Datecs V2 readers and sends them a sleep check command
 * whenever they report deep sleep.
 */
internal class DatecsSleepMonitor(private val eventsLoop: EventsLoop) : ReaderStateManager {

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    /**
     * A tag that is already present throws before subscribing, so the first observer stays, and a
     * new one is subscribed only after it is in the map.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        if (model != ReaderModel.DatecsV2) {
            return
        }

        ReaderStateObserver(reader).apply {
            synchronized(this@DatecsSleepMonitor) {
                if (observers.containsKey(tag)) {
                    throw AssertionError("Reader with tag '$tag' already registered")
                }

                observers[tag] = this
            }
        }.register(eventsLoop)
    }

    /**
     * An unknown tag does nothing, and removing under the lock means a tag is unregistered at most
     * once.
     */
    override fun forget(tag: String) {
        val observer = synchronized(this) { observers.remove(tag) }

        observer?.unregister()
    }

    class ReaderStateObserver(
        private val reader: Reader
    ) : StateObserver<ReaderState> {

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(this, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(this)
        }

        /**
         * Runs on the events loop given to register and ignores every other state.
         */
        override fun onNext(value: ReaderState) {
            when (value) {
                is DatecsReader.State.DeepSleep -> onDeepSleep()
            }
        }

        private fun onDeepSleep() {
            reader.command(DatecsReaderCommand.CheckSleep)
        }
    }
}
