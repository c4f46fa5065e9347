package com.zalsavel.payments.android.sdk

import android.app.Activity
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.auth.model.TimeZoneId
import com.zalsavel.android.commons.state.State

/**
 * The merchant using the SDK: whether someone is logged in, and who.
 */
interface User {

    val state: State<AuthState>

    /** Opens the login; its toolbar takes the theme's background colour. */
    fun login(activity: Activity)

    fun login(activity: Activity, toolbarColor: Int?)

    fun logout()

    sealed class AuthState {
        object Initial : AuthState() {
            override fun toString() = "Initial"
        }

        object LoggedOut : AuthState() {
            override fun toString() = "LoggedOut"
        }

        object LoggingIn : AuthState() {
            override fun toString() = "LoggingIn"
        }

        class LoggedIn(val info: Info) : AuthState() {
            override fun toString() = "LoggedIn"
        }
    }

    interface Info {
        val userId: String
        val publicName: String?
        val imageUrl: ProfileImageUrl?
        val organizationId: String
        val timeZone: TimeZoneId
        val country: CountryId?
        val currency: CurrencyId
    }

    /** The profile image in three sizes. */
    interface ProfileImageUrl {
        val large: String
        val medium: String
        val small: String
    }
}
