/*
 * Turns Herd performance events into the JSON stored under the "herd" tag. An Event holds the
 * operation type, its start and end, and a Result of Success or Failure with a reason. The adapter
 * writes the start, the elapsed time, the result and the SDK version and user agent. It adds the
 * organization id only when a user is logged in.
 */
package com.zalsavel.payments.android.analytics

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.payments.android.core.AppInfo
import org.json.JSONObject

/**
 * Performance analytics: how long an operation took from [Event.start] to [Event.end] and how it
 * ended.
 */
object Herd {

    class Event(val type: Type, val start: Long, val end: Long, val result: Result) : Analytics.Event {
        /**
         * Only the type is printed, not the timing or result.
         */
        override fun toString() = "Herd[$type]"
    }

    sealed class Type {
        /** A card payment read with [entryMode]. */
        class Payment(val entryMode: String) : Type() {
            override fun toString() = "Payment[$entryMode]"
        }
    }

    sealed class Result {
        object Success : Result() {
            override fun toString() = "Success"
        }

        class Failure(val reason: String) : Result() {
            override fun toString() = "Failure[$reason]"
        }
    }

    object Adapter {
        fun create(userConfigState: State<UserConfig?>, appInfo: AppInfo): Analytics.Adapter =
            HerdAdapter(userConfigState, appInfo)
    }

    internal const val TAG = "herd"

    private class HerdAdapter(
        private val userConfigState: State<UserConfig?>,
        private val appInfo: AppInfo
    ) : Analytics.Adapter {

        override val tag: String = TAG

        override fun onCreateJson(event: Analytics.Event): JSONObject? {
            if (event !is Event) return null
            return JSONObject().apply {
                // Payment is the only Type and is written as type "payment" with its entry mode.
                when (val type = event.type) {
                    is Type.Payment -> {
                        put("type", "payment")
                        put("entryMode", type.entryMode)
                    }
                }
                put("start", event.start)
                // The duration is end minus start: start 1000 and end 1450 give 450, in the same
                // unit as the two fields.
                put("duration", event.end - event.start)
                when (val result = event.result) {
                    is Result.Success -> put("result", "success")
                    is Result.Failure -> {
                        put("result", "failure")
                        put("reason", result.reason)
                    }
                }
                put("sdkVersion", appInfo.sdkVersion)
                put("userAgent", appInfo.userAgent)
                // Unlike Gdp, no user id and no timestamp are written; start is the only time in
                // the object.
                userConfigState.value?.userInfo?.let { put("organizationId", it.organizationUUID) }
            }
        }
    }
}
