package com.zalsavel.payments.android.analytics

import android.content.Context
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import org.json.JSONObject

/**
 * Manager used by [AnalyticsImpl] to dispatch events
 */
interface AnalyticsManager {

  /**
   * Dispatches a JsonObject
   * @param tag to be used with the analytics client
   * @param json To be sent
   * @param scheduler instance of [Scheduler]. Each call can have different [Scheduler]
   */
  fun dispatch(tag: String, json: JSONObject, scheduler: Scheduler)

  /**
   * Returns [State] of [AnalyticsManager]
   */
  val state: com.zalsavel.android.commons.state.State<State>

  /**
   * Starts to dispatch
   */
  fun startDispatching()

  sealed class State {
    object Ready : State() {
      override fun toString(): String {
        return "Ready"
      }
    }

    class Working(val observers: List<Pair<Dispatcher, StateObserver<Dispatcher.State>>>) : State() {

      override fun toString(): String {
        return "Working"
      }
    }
  }

  companion object {
    @Volatile
    private var analytics: AnalyticsManager? = null

    fun getInstance(context: Context): AnalyticsManager {
      // Double-checked locking, where @Volatile makes this unlocked read see a fully built
      // instance.
      if (analytics != null) {
        return analytics as AnalyticsManager
      }
      synchronized(this) {
        // Only the first caller's context builds EventStorage, and later contexts are ignored.
        if (analytics == null) {
          analytics = AnalyticsManagerImpl(
              listOf(HerdAnalyticsClient.create(false), GdpAnalyticsClient.create(false)),
              EventStorage.create(context),
              EventsLoop.analyticsLoop)
        }
        return analytics as AnalyticsManager
      }
    }
  }
}
