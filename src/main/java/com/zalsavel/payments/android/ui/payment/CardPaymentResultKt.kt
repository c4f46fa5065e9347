/*
 * Converts each transaction-layer failure into the CardPaymentResult that the UI reports. Every
 * cancellation becomes Canceled, whether it comes from the user, the reader, the backend, PIN
 * entry, or a gratuity or signature timeout. All other failures become Failed with a
 * FailureReason.
 */
package com.zalsavel.payments.android.ui.payment

import com.zalsavel.payments.android.payment.TransactionFailureReason

/**
 * Translates [TransactionFailureReason] transaction result to the UI representation.
 *
 * @return [CardPaymentResult]
 */
fun TransactionFailureReason.toPaymentResult(): CardPaymentResult {
  // This when has no else branch, so adding a TransactionFailureReason subtype stops compilation
  // until it gets a branch here. Five cases get their own FailureReason: NetworkError,
  // AboveMaximum, BellowMinimum, InvalidArguments (as IllegalArguments) and AuthRequired (as
  // NotAuthorized). Every other failure becomes a TechnicalError tagged with its subtype name as a
  // plain string, so ReaderDisconnected gives Failed(TechnicalError("ReaderDisconnected")).
  // Conditions that might look user-facing, such as RequireBankVerification, CurrencyNotSupported
  // and OutdatedSoftware, are also reported as TechnicalError. GratuityTimeout and
  // SignatureTimeout count as cancellations rather than failures, so callers get no reason for
  // them and cannot tell them apart from a deliberate cancel.
  return when (this) {
    is TransactionFailureReason.ReaderDisconnected -> CardPaymentResult.Failed(FailureReason.TechnicalError("ReaderDisconnected"))
    is TransactionFailureReason.CantFetchDescriptors -> CardPaymentResult.Failed(FailureReason.TechnicalError("CantFetchDescriptors"))
    is TransactionFailureReason.EmptyCardEvent -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyCardEvent"))
    is TransactionFailureReason.NoInitTransactionCommand -> CardPaymentResult.Failed(FailureReason.TechnicalError("NoInitTransactionCommand"))
    is TransactionFailureReason.NoCaptureGratuityCommand -> CardPaymentResult.Failed(FailureReason.TechnicalError("NoCaptureGratuityCommand"))
    is TransactionFailureReason.GratuityError -> CardPaymentResult.Failed(FailureReason.TechnicalError("GratuityError"))
    is TransactionFailureReason.InitializationFailed -> CardPaymentResult.Failed(FailureReason.TechnicalError("InitializationFailed"))
    is TransactionFailureReason.EmptyResponse -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyResponse"))
    is TransactionFailureReason.BackendError -> CardPaymentResult.Failed(FailureReason.TechnicalError("BackendError"))
    is TransactionFailureReason.CanceledByBackend -> CardPaymentResult.Canceled()
    is TransactionFailureReason.EmptyContext -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyContext"))
    is TransactionFailureReason.EmptyPayload -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyPayload"))
    is TransactionFailureReason.UnsupportedConversation -> CardPaymentResult.Failed(FailureReason.TechnicalError("UnsupportedConversation"))
    is TransactionFailureReason.NetworkError -> CardPaymentResult.Failed(FailureReason.NetworkError())
    is TransactionFailureReason.AboveMaximum -> CardPaymentResult.Failed(FailureReason.AboveMaximum())
    is TransactionFailureReason.BellowMinimum -> CardPaymentResult.Failed(FailureReason.BellowMinimum())
    is TransactionFailureReason.RequireBankVerification -> CardPaymentResult.Failed(FailureReason.TechnicalError("RequireBankVerification"))
    is TransactionFailureReason.EmptyConfiguration -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyConfiguration"))
    is TransactionFailureReason.EmptyMinimumAmount -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyMinimumAmount"))
    is TransactionFailureReason.PaymentMethodNotSupported -> CardPaymentResult.Failed(FailureReason.TechnicalError("PaymentMethodNotSupported"))
    is TransactionFailureReason.CurrencyNotSupported -> CardPaymentResult.Failed(FailureReason.TechnicalError("CurrencyNotSupported"))
    is TransactionFailureReason.InvalidArguments -> CardPaymentResult.Failed(FailureReason.IllegalArguments())
    is TransactionFailureReason.InvalidSwipeData -> CardPaymentResult.Failed(FailureReason.TechnicalError("InvalidSwipeData"))
    is TransactionFailureReason.AuthRequired -> CardPaymentResult.Failed(FailureReason.NotAuthorized())
    is TransactionFailureReason.OutdatedSoftware -> CardPaymentResult.Failed(FailureReason.TechnicalError("OutdatedSoftware"))
    is TransactionFailureReason.GratuityTimeout -> CardPaymentResult.Canceled()
    is TransactionFailureReason.GratuityCanceledByReader -> CardPaymentResult.Canceled()
    is TransactionFailureReason.PinEntranceCanceled -> CardPaymentResult.Canceled()
    is TransactionFailureReason.CanceledByUser -> CardPaymentResult.Canceled()
    is TransactionFailureReason.CanceledByReader -> CardPaymentResult.Canceled()
    is TransactionFailureReason.SignatureTimeout -> CardPaymentResult.Canceled()
    is TransactionFailureReason.SignatureCanceled -> CardPaymentResult.Canceled()
  }
}
