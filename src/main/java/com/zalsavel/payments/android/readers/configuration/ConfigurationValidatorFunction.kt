/*
 * Lets a validator factory be passed wherever a function from CardReaderInfo to
 * ConfigurationValidator is expected.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.payments.android.readers.core.CardReaderInfo

/**
 * Wraps ConfigurationValidator.create as a function.
 */
internal class ConfigurationValidatorFunction : (CardReaderInfo) -> ConfigurationValidator {

    override fun invoke(readerInfo: CardReaderInfo): ConfigurationValidator {
        return createValidator(readerInfo)
    }

    fun createValidator(info: CardReaderInfo) = ConfigurationValidator.create(info)
}
