/*
 * Gives a view of a source checker that only counts the requirements in filter. The first value is
 * computed from the source straight away, and later source changes are refiltered on eventsLoop.
 */
package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.RequirementsChecker.State

/**
 * The [source] checker seen through [filter]: only the listed requirements count, so it is
 * Granted when none of them is denied, and Denied lists the denied ones among them.
 */
internal class FilteredRequirementsChecker(
    private val filter: List<Requirement>,
    source: RequirementsChecker,
    eventsLoop: EventsLoop
) : RequirementsChecker {

    /**
     * The initial value is taken synchronously, so the state is valid before the first
     * notification arrives.
     */
    override val state = MutableState.create(source.state.value.filtered())

    private val sourceObserver = StateObserver<State> { sourceState ->
        state.update { sourceState.filtered() }
    }

    init {
        source.state.addObserver(sourceObserver, eventsLoop)
    }

    /**
     * Example: source Denied [A, B] with filter [B, C] gives Denied [B]; with filter [C] it gives
     * Granted.
     */
    private fun State.filtered(): State = when (this) {
        is State.Granted -> this
        is State.Denied -> requirements.filter { it in filter }.let { denied ->
            if (denied.isEmpty()) State.Granted else State.Denied(denied)
        }
    }
}
