/*
 * Resolves texts for the SDK in either the account's locale or the device's locale.
 */
package com.zalsavel.payments.android.readers.core

import android.content.Context
import androidx.annotation.StringRes
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State

/**
 * Resolves the SDK's texts either in the locale of the merchant's account (what the card reader
 * and the customer see) or in the locale of the device (what the merchant's app shows).
 */
interface Translations {

    /**
     * Account is for text shown on the card reader and to the customer; Device is for text shown
     * in the app.
     */
    enum class LocaleSource { Account, Device }

    /**
     * The string resource [key] in the locale of [source], formatted with [args].
     */
    fun translate(source: LocaleSource, @StringRes key: Int, vararg args: Any): String

    /**
     * A text key sent by the backend: keys listed in the dynamic translations resolve to their
     * string in the locale of [source]; any other key is already a text and is returned as it is.
     */
    fun translate(source: LocaleSource, key: String?): String

    companion object {
        /**
         * Uses the application context whenever there is one, and otherwise the context that was
         * passed in.
         */
        fun create(context: Context, userConfigState: State<UserConfig?>): Translations =
            TranslationsImpl(context.applicationContext ?: context, userConfigState)
    }
}
