package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.commons.thread.EventsLoop

/**
 * Returns a wrapper built from the filter list, this checker and the events loop.
 */
internal fun RequirementsChecker.toFiltered(filter: List<Requirement>, eventsLoop: EventsLoop): RequirementsChecker {
    return ServiceContextWrapper(filter, this, eventsLoop)
}
