/*
 * Lists feature identifiers as enum constants, each carrying the exact protocol string that names
 * it, with prefixes grouping them into "sixml:", "pay:", "pp:ep2:" and "hw:" families. Lookup by
 * string is a linear scan over values() comparing with String.equals. withValue throws
 * IllegalArgumentException when nothing matches, while withValueIfValid returns null. Every string
 * is distinct, so the scan's first match is the only one.
 */
package com.velneria.timapi.protocol.constants.sixml;

public enum FeatureType {
	SIXML_GUIDES("sixml:Guides"),
	SIXML_PROTOCOL_LEVEL("sixml:ProtocolLevel"),
	SIXML_STATUS_FUNCTIONS("sixml:StatusFunctions"),
	SIXML_ADMIN_FUNCTIONS("sixml:AdminFunctions"),
	SIXML_FINANCIAL_TRANSACTIONS("sixml:FinancialTransactions"),
	SIXML_NON_FINANCIAL_TRANSACTIONS("sixml:NonFinancialTransactions"),
	SIXML_REMOTE_FUNCTIONS("sixml:RemoteFunctions"),
	SIXML_DIALOG_FUNCTIONS("sixml:DialogFunctions"),
	SIXML_AUTO_COMMIT("sixml:AutoCommit"),
	SIXML_AUTO_SHIFT_MANAGEMENT("sixml:AutoShiftManagement"),
	SIXML_AUTO_SHUTTER_MANAGEMENT("sixml:AutoShutterManagement"),
	SIXML_SLEEP_TIMER("sixml:SleepTimer"),
	SIXML_SW_UPDATE_INFORMATION("sixml:SwUpdateInformation"),
	SIXML_REQUEST_REPETITION("sixml:RequestRepetition"),
	SIXML_ALLOW_CLOSED_CARD_INSERTION("sixml:AllowClosedCardInsert"),
	SIXML_FAST_NOTIFICATION_MODE("sixml:FastNtfMode"),
	SIXML_PERSISTENT_STATE("sixml:PersistentState"),

	PAYMENT_DCC("pay:Dcc"),
	PAYMENT_DECLINED_RECEIPTS("pay:DeclinedReceipts"),
	PAYMENT_PARTIAL_APPROVAL("pay:PartialApproval"),
	PAYMENT_PARTIAL_COMMIT("pay:PartialCommit"),

	EP2_AVAILABLE("pp:ep2:Available"),
	EP2_DCC("pp:ep2:Dcc"),
	EP2_DECLINED_RECEIPTS("pp:ep2:DeclinedReceipts"),
	EP2_MULTI_ACCOUNT_SELECTION("pp:ep2:MultiAccountSelection"),
	EP2_MULTI_CONTRACT_SELECTION("pp:ep2:MultiContractSelection"),
	EP2_INSTALLMENT("pp:ep2:Installment"),
	EP2_REFERENCED_TRANSACTIONS("pp:ep2:ReferencedTransactions"),

	HARDWARE_PRINTER_INSTALLED("hw:Printer:Installed"),
	HARDWARE_DISPLAY_CARDHOLDER_INSTALLED("hw:Display:Cardholder:Installed"),
	HARDWARE_DISPLAY_MERCHANT_INSTALLED("hw:Display:Merchant:Installed"),
	HARDWARE_SETTING_DISPLAY_BRIGHTNESS("hw:Setting:Display:Brightness"),
	HARDWARE_SETTING_DISPLAY_CONTRAST("hw:Setting:Display:Contrast"),
	HARDWARE_SETTING_TONES_ALERT("hw:Setting:Tones:Alert"),
	HARDWARE_SETTING_TONES_KEYPAD("hw:Setting:Tones:Keypad"),
	HARDWARE_SETTING_TERMINAL_LANGUAGE("hw:Setting:Language"),
	HARDWARE_SETTING_POWER_MANAGEMENT_MODE("hw:Setting:PowerMode");

	/**
	 * The protocol string sent and received for this feature, compared case-sensitively during
	 * lookup.
	 */
	public final String value;

	FeatureType(final String value) {
		this.value = value;
	}

	/**
	 * For "hw:Setting:Language" this returns HARDWARE_SETTING_TERMINAL_LANGUAGE. A null argument
	 * finds no match because equals(null) is false, so it reaches the throw.
	 */
	public static FeatureType withValue(final String value) {
		for (final FeatureType featureType : FeatureType.values()) {
			if (featureType.value.equals(value)) {
				return featureType;
			}
		}
		// The exception carries no message, so the unmatched string appears nowhere in it.
		throw new IllegalArgumentException();
	}

	public static FeatureType withValueIfValid(final String value) {
		for (final FeatureType featureType : FeatureType.values()) {
			if (featureType.value.equals(value)) {
				return featureType;
			}
		}
		// Reached for any unmatched or null string, including a constant name such as
		// "PAYMENT_DCC", since only the value strings are compared.
		return null;
	}
}
