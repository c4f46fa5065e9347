/*
 * Holds the string constants that tag analytics events by domain, sub domain, page and action,
 * together with the names of the fields in their JSON payloads.
 */
package com.zalsavel.payments.android.sdk.analytics

// Domains
internal const val DOMAIN_PAYMENTS = "Payments"
/**
 * Default domain in dispatchEvent, used by every event except the signature one.
 */
internal const val DOMAIN_CARD_READER = "CardReader"

// Sub domains
internal const val SUB_DOMAIN_CARD = "Card"
internal const val SUB_DOMAIN_PAIRING = "Pairing"
internal const val SUB_DOMAIN_SETTINGS = "Settings"

// Pages
internal const val PAGE_CARD = "Card"
internal const val PAGE_WIZARD = "Wizard"
internal const val PAGE_READER_LIST = "ReaderList"
internal const val PAGE_READER_DETAILS = "ReaderDetails"
internal const val PAGE_FORGET_POPUP = "ForgetPopup"
internal const val PAGE_HELP_VIEW = "HelpView"

// Actions
internal const val ACTION_ERASED_SIGNATURE = "ErasedSignature"
internal const val ACTION_CLICKED_BUY_READER = "ClickedBuyReader"
internal const val ACTION_VIEWED_READER_LIST = "ViewedReaderList"
internal const val ACTION_VIEWED_READER_DETAILS = "ViewedReaderDetails"
internal const val ACTION_VIEWED_FORGET_POPUP = "ViewedForgetPopup"
/**
 * The wire value is ClickedForgetReader even though the constant's name says popup.
 */
internal const val ACTION_CLICKED_FORGET_POPUP = "ClickedForgetReader"
internal const val ACTION_CLICKED_CONTACT_SUPPORT = "ClickedContactSupport"

// Payments analytic details
internal const val KEY_SDK_VERSION = "sdkVersion"
internal const val KEY_PAYMENT_METHOD = "entryMode"
/**
 * Wire strings for the three card entry modes, picked by entryModeValue.
 */
internal const val ENTRY_MODE_EMV = "EMV"
internal const val ENTRY_MODE_CONTACTLESS = "CONTACTLESS_EMV"
internal const val ENTRY_MODE_MAGSTRIPE = "MAGSTRIPE"

// Shared keys
internal const val KEY_READER_IDENTIFIER = "readerType" // readerType from selected reader info
/**
 * Same string as KEY_READER_IDENTIFIER, so connected-reader and selected-reader events write the
 * same readerType field in their separate payloads.
 */
internal const val KEY_READER_TYPE = "readerType" // type from connected reader
internal const val KEY_SERIAL_NUMBER = "serialNumber"
internal const val KEY_CONNECTION_STATE = "connectionState" // connection state from connected reader

// Purchase info fields
internal const val KEY_PAYMENT_LOCAL_ID = "paymentSessionId"
internal const val KEY_PAYMENT_REFERENCE = "reference"
internal const val KEY_PAYMENT_AMOUNT = "amount"

// Selected reader info fields
internal const val KEY_READER_SERIAL_NUMBER = "serialNumber"
internal const val KEY_READER_SOFTWARE_VERSION = "readerVersion" // software version from selected reader

// Reader list analytic details
internal const val KEY_READER_COUNT = "readersCount"
