package com.zalsavel.payments.android.analytics

import android.content.Context
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Dispatches events of type [Event]
 */
interface Analytics {
  /**
   * Dispatches an event
   * @param event instance of the event that should be dispatched.
   */
  fun dispatch(event: Event)

  /**
   * Adapter responsible for creating [JSONObject] from [Event]
   */
  interface Adapter {
    /**
     * Tag that should be used with AnalyticsClient.
     * @see AnalyticsClient#getTag()
     */
    val tag: String

    /**
     * Creates a [JSONObject] from [Event]
     * @param event instance of Event
     * @return JSONObject if [Adapter] is responsible to adapt the [Event]. Null otherwise
     */
    fun onCreateJson(event: Event): JSONObject?
  }

  /**
   * Builder for [Analytics].
   * To create an instance of [Analytics] call [Builder.build]
   *
   * Uses [AnalyticsManager] as default implementation and sets the dispatching interval to 30 minutes.
   *
   * @param context android context for registering background dispatching.
   */
  class Builder(private val context: Context) {
    /**
     * A set, so adding the same adapter twice has no effect. Insertion order is kept, and
     * AnalyticsImpl uses the first adapter that returns JSON.
     */
    private val adapters = mutableSetOf<Adapter>()
    /**
     * Defaults give a 30 minute background dispatch interval unless interval() is called.
     */
    private var interval = 30L
    private var internalUnit = TimeUnit.MINUTES

    /**
     * Adds an adapter that should be considered while dispatching events.
     * @param adapter instance of [Adapter] that should be used when dispatching events.
     */
    fun adapter(adapter: Adapter): Builder = apply {
      adapters += adapter
    }

    /**
     * Sets the delay interval to be used when background dispatching is activated.
     * @param interval value telling how often events should be synced.
     * @param unit a [TimeUnit] determining how to interpret the timeout parameter
     */
    fun interval(interval: Long, unit: TimeUnit): Builder = apply {
      // The value is passed to Scheduler.create unchecked, so zero or negative values reach it as
      // they are.
      this.interval = interval
      this.internalUnit = unit
    }

    /**
     * Builds [Analytics] using default implementation.
     *
     * Uses `AnalyticsManager` as default implementation and a [Scheduler]
     * created with the configured interval.
     *
     * Use [Builder.adapter] add adapters before calling this method.
     *
     * @return Instance of [Analytics].
     */
    fun build(): Analytics =
        AnalyticsManager.getInstance(context).let {
          // Each build creates its own Scheduler, but all builds share the single AnalyticsManager
          // instance.
          val scheduler = Scheduler.create(context, interval, internalUnit)
          AnalyticsImpl(it, scheduler, adapters)
        }
  }

  /**
   * Interface for events dispatched using Analytics.
   * @see [Adapter]
   * @see [AnalyticsClient]
   */
  interface Event
}
