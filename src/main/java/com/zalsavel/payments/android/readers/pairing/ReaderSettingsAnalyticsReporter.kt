/*
 * Private string constants naming the analytics domain, the pages of the pairing flow, the view
 * and click actions on each page, and the parameter keys attached to events.
 */
package com.zalsavel.payments.android.readers.pairing

/**
 * Top-level domain and subdomain that group all pairing analytics.
 */
private const val DOMAIN = "CardReader";
private const val SUBDOMAIN = "Pairing";

private const val PAGE_WIZARD = "Wizard";
private const val ACTION_MODELS_VIEWED_WIZARD = "ViewedWizard";

/**
 * Scanning page actions; `sessionId` and `rssi` are parameter keys defined next to them.
 */
private const val PAGE_SCANNING = "Scanning";
private const val ACTION_SCANNING_VIEWED_SCANNING = "ViewedScanning";
private const val ACTION_SCANNING_EXITED_SCANNING = "ExitedScanning";
private const val ACTION_SCANNING_FOUND_DEVICE = "FoundDevice";
private const val ACTION_SCANNING_CLICKED_START = "ClickedStartScanning";
private const val KEY_SESSION_ID = "sessionId";
private const val KEY_RSSI = "rssi";

/**
 * Bonding page actions cover the viewed stages and the two confirm-code clicks, on the reader or
 * on the phone.
 */
private const val PAGE_BONDING = "Bonding";
private const val ACTION_BONDING_VIEWED_STARTED = "ViewedBondingStarted";
private const val ACTION_BONDING_VIEWED_CONFIRM_CODE = "ViewedConfirmCode";
private const val ACTION_BONDING_VIEWED_FINALIZING = "ViewedBondingFinalizing";
private const val ACTION_BONDING_VIEWED_FINISHED = "ViewedBondingFinished";
private const val ACTION_BONDING_VIEWED_FAILED = "ViewedBondingFailed";
private const val ACTION_BONDING_VIEWED_ADVERT_STOP_NEEDED = "ViewedAdvertisingStopNeeded";
private const val ACTION_BONDING_CLICKED_CONFIRM_CODE_ON_READER = "ClickedConfirmOnReader";
private const val ACTION_BONDING_CLICKED_CONFIRM_CODE_ON_PHONE = "ClickedConfirmOnPhone";
/**
 * Parameter keys for a failure reason and a power state.
 */
private const val KEY_REASON = "reason";
private const val KEY_POWER_STATE = "powerState";

private const val PAGE_HELP_VIEW = "HelpView";
private const val ACTION_INFO_HELP_VIEWED_HELP_VIEW = "ViewedHelpView";

/**
 * Keys describing a reader and the SDK version.
 */
private const val KEY_NAME = "name";
private const val KEY_COLOR = "color";
private const val KEY_READER_IDENTIFIER = "readerType";
private const val KEY_SDK_VERSION = "sdkVersion";
