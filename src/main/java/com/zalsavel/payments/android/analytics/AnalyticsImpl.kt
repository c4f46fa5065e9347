/*
 * Converts each event to JSON with the first adapter that accepts it, then hands that JSON to the
 * manager.
 */
package com.zalsavel.payments.android.analytics

class AnalyticsImpl(
    private val manager: AnalyticsManager,
    private val scheduler: Scheduler,
    private val adapters: Set<Analytics.Adapter>) : Analytics {

  override fun dispatch(event: Analytics.Event) {
    for (adapter in adapters) {
      adapter.onCreateJson(event)?.let {
        manager.dispatch(adapter.tag, it, scheduler)
        return
      }
    }
    // Reached only when every adapter returned null.
    throw AssertionError("No adapter for event $event")
  }
}
