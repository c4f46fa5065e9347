/*
 * Picks, by reader model, the set of command names handed to MandatoryCommandsValidator, which
 * then judges each ConfigPayload through isValid. Datecs models share one base set that grows with
 * the software version, while Miura models use fixed sets.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderModel

internal interface ConfigurationValidator {
    
    fun isValid(payload: ConfigPayload): Boolean
    
    
    companion object {
        
        fun create(readerInfo: CardReaderInfo): ConfigurationValidator {
            // With no else branch, a new ReaderModel value needs its own branch here before this
            // compiles. Datecs readers below the version threshold get five names, and those at or
            // above it get six.
            val mandatory = when (readerInfo.model) {
                ReaderModel.DatecsV1,
                ReaderModel.DatecsV2,
                ReaderModel.DatecsTouchV1 ->
                    mutableSetOf(
                        "CONFIGURATION",
                        "SOFTWARE_UPDATE",
                        "RESET_DEVICE",
                        "DESCRIPTORS_RESPONSE",
                        "INIT_TRANSACTION"
                    ).apply {
                            // lowest software version code that supports gratuity capture
                            if (readerInfo.software.softwareVersionCode >= 16779265) {
                                add("CAPTURE_GRATUITY")
                            }
                        }
                
                ReaderModel.Miura -> setOf("START_EMV_TRANSACTION", "INSERT_OR_SWIPE_CARD")
                
                ReaderModel.MiuraContactless ->
                    setOf(
                        "START_EMV_TRANSACTION", "START_CONTACTLESS_TRANSACTION",
                        "INSERT_OR_SWIPE_CARD"
                    )
            }
            return MandatoryCommandsValidator(mandatory)
        }
        
        
    }
    
}
