/*
 * Declares the reader states a transaction moves through. Each state extends
 * ReaderState.InTransaction and so carries the TransactionInfo, apart from ReadyForTransaction,
 * which is a plain ReaderState holding reader info and stats. Each state adds only the data its
 * step needs: the gratuity request type and errors, installment options, descriptors, PIN data,
 * transaction config, approval payload or failure reason.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderState

interface TransactionReaderStates : ReaderState.InTransaction {
    val transaction: TransactionInfo

    interface ReadyForTransaction : ReaderState {
        val info: CardReaderInfo
        val stats: CardReaderStats
    }

    interface TransactionStarted : TransactionReaderStates
    interface RequestingGratuity : TransactionReaderStates {
        val requestType: GratuityRequestType

        /**
         * Although nested in RequestingGratuity, this state extends TransactionReaderStates
         * directly, so a check for RequestingGratuity does not match it.
         */
        interface GratuityValueInvalid : TransactionReaderStates {
            val requestType: GratuityRequestType
            val error: GratuityValueError
        }
    }

    interface SelectingInstallment : TransactionReaderStates {
        val options: List<InstallmentOption>
    }

    interface HasFinalAmount : TransactionReaderStates

    interface FetchingDescriptors : TransactionReaderStates

    interface HasDescriptors : TransactionReaderStates {
        val descriptors: List<ByteArray>
    }

    interface Preparing : TransactionReaderStates

    interface PinEntrance : TransactionReaderStates {
        val digits: Int
    }

    interface WrongPin : TransactionReaderStates {
        val lastAttempt: Boolean
    }

    interface Authorizing : TransactionReaderStates {
        val transactionConfig: TransactionConfig
    }

    interface Validating : TransactionReaderStates {
        val transactionConfig: TransactionConfig
        /**
         * Only Validating and Approved carry this flag.
         */
        val isDetachedFromReader: Boolean
    }

    interface SignatureRequired : TransactionReaderStates {
        val payload: TransactionApprovedPayload
        val merchantInfo: MerchantInfo
        val transactionConfig: TransactionConfig
    }

    interface Approved : TransactionReaderStates {
        val payload: TransactionApprovedPayload
        val transactionConfig: TransactionConfig
        val isDetachedFromReader: Boolean
    }

    interface Declined : TransactionReaderStates {
        val reason: TransactionFailureReason
        /**
         * Nullable, unlike the config in the other states, so code that reads it must handle null.
         */
        val transactionConfig: TransactionConfig?
    }

    interface ApprovedMessage : TransactionReaderStates {
        val payload: TransactionApprovedPayload
        val transactionConfig: TransactionConfig
    }

    interface RemoveCard : TransactionReaderStates {
        val payload: TransactionApprovedPayload
        val transactionConfig: TransactionConfig
    }

    interface Completing : TransactionReaderStates {
        val payload: TransactionApprovedPayload
        val transactionConfig: TransactionConfig
    }

    interface Failing : TransactionReaderStates {
        val reason: TransactionFailureReason
    }

    interface Completed : TransactionReaderStates
}
