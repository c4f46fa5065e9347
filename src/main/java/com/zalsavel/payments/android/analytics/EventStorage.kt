/*
 * Holds analytics events per tag until they are sent. The one implementation keeps, for each tag,
 * an insertion-ordered map from id to event. Ids come from a single counter, so they are unique
 * across tags. All three operations lock the instance, so calls from different threads don't
 * interleave.
 */
package com.zalsavel.payments.android.analytics

import android.content.Context
import org.json.JSONObject

/**
 * Analytics events waiting to be sent, per adapter tag, oldest first. Each stored event gets an
 * id, by which it is removed once sent.
 */
interface EventStorage {

    fun add(tag: String, event: JSONObject)

    /** At most [max] of the oldest events of [tag], with their ids. */
    fun peek(tag: String, max: Int): List<Pair<Long, JSONObject>>

    fun remove(tag: String, ids: Collection<Long>)

    companion object {
        /** Keeps this many events a tag; older ones are dropped first. */
        internal const val MAX_EVENTS_PER_TAG = 1000

        // The context is not read; each call returns a new, empty storage that lives only in
        // memory.
        fun create(@Suppress("UNUSED_PARAMETER") context: Context): EventStorage = MemoryEventStorage()
    }
}

private class MemoryEventStorage : EventStorage {

    private val events = mutableMapOf<String, LinkedHashMap<Long, JSONObject>>()
    private var nextId = 0L

    @Synchronized
    override fun add(tag: String, event: JSONObject) {
        val tagEvents = events.getOrPut(tag) { LinkedHashMap() }
        tagEvents[nextId++] = event
        // When a tag already holds 1000 events, adding the 1001st drops the oldest, which is the
        // first key in insertion order.
        while (tagEvents.size > EventStorage.MAX_EVENTS_PER_TAG) {
            tagEvents.remove(tagEvents.keys.first())
        }
    }

    @Synchronized
    override fun peek(tag: String, max: Int): List<Pair<Long, JSONObject>> =
        events[tag]?.entries?.take(max)?.map { it.key to it.value } ?: emptyList()

    @Synchronized
    override fun remove(tag: String, ids: Collection<Long>) {
        // Ids that are absent, for instance already dropped by the cap, are ignored.
        events[tag]?.keys?.removeAll(ids.toSet())
    }
}
