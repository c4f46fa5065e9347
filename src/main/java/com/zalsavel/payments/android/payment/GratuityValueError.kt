/*
 * Holds the error texts shown for a rejected gratuity. Each subclass resolves its title and
 * description once, at construction, from the Device locale.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.Translations

sealed class GratuityValueError {
    abstract val title: String
    abstract val description: String

    class TooLow(translations: Translations) : GratuityValueError() {
        override val title = translations.translate(Translations.LocaleSource.Device, R.string.gratuity_under_limit_title)
        override val description = translations.translate(Translations.LocaleSource.Device, R.string.gratuity_under_limit_body)
    }

    /**
     * The caller chooses the description resource, so the extra and total limits show different
     * bodies under the same title.
     */
    class TooHigh(translations: Translations, message: Int) : GratuityValueError() {
        override val title = translations.translate(Translations.LocaleSource.Device, R.string.gratuity_over_limit_title)
        override val description = translations.translate(Translations.LocaleSource.Device, message)
    }
}
