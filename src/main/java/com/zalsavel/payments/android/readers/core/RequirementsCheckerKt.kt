package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.commons.thread.EventsLoop

/**
 * Returns a checker that sees only the requirements in the filter list, following this one on
 * the events loop.
 */
internal fun RequirementsChecker.toFiltered(filter: List<Requirement>, eventsLoop: EventsLoop): RequirementsChecker {
    return FilteredRequirementsChecker(filter, this, eventsLoop)
}
