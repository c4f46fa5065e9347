/*
 * Turns Gdp product events into the JSON stored under the "gdp" tag. The adapter from
 * Adapter.create converts an Event into one flat object. It adds the app id and versions and, when
 * a user is logged in, the user and organization ids. Those ids are read from the user config
 * state at conversion time, not when the Event was built.
 */
package com.zalsavel.payments.android.analytics

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.payments.android.core.AppInfo
import org.json.JSONObject

/**
 * Product analytics: what happened where (domain, sub-domain, page, action) with its details.
 */
object Gdp {

    class Event(
        val domain: String,
        val subDomain: String,
        val page: String,
        val action: String,
        val extras: JSONObject?
    ) : Analytics.Event {
        override fun toString() = "Gdp[$domain/$subDomain/$page/$action]"
    }

    object Adapter {
        fun create(userConfigState: State<UserConfig?>, appInfo: AppInfo): Analytics.Adapter =
            GdpAdapter(userConfigState, appInfo)
    }

    /**
     * ReportingClient for Gdp is built with this tag, so the events stored here are the ones its
     * Dispatcher sends.
     */
    internal const val TAG = "gdp"

    /** Gdp events become one JSON object with the app, and the merchant when one is logged in. */
    private class GdpAdapter(
        private val userConfigState: State<UserConfig?>,
        private val appInfo: AppInfo
    ) : Analytics.Adapter {

        override val tag: String = TAG

        override fun onCreateJson(event: Analytics.Event): JSONObject? {
            // Events of other kinds give null, so each adapter writes only its own events.
            if (event !is Event) return null
            return JSONObject().apply {
                put("domain", event.domain)
                put("subDomain", event.subDomain)
                put("page", event.page)
                put("action", event.action)
                // putOpt leaves the key out when extras is null.
                putOpt("extras", event.extras)
                put("appId", appInfo.appId)
                put("appVersion", appInfo.appVersion)
                put("sdkVersion", appInfo.sdkVersion)
                userConfigState.value?.userInfo?.let {
                    put("userId", it.userUUID)
                    put("organizationId", it.organizationUUID)
                }
                // The timestamp is taken when the JSON is built; the Event itself carries none.
                put("timestamp", System.currentTimeMillis())
            }
        }
    }
}
