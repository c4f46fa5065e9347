/*
 * Translates receipt item types between the library's ReceiptItemType constants and the item names
 * used in the protocol, in both directions, through two private maps. A static block fills both
 * maps once when the class is first used, and the three static methods only read them afterwards.
 * The 48 pairs in the first map appear again, reversed and in the same order, in the second, so
 * each name maps to exactly one constant and a round trip returns what went in. A constant or name
 * without an entry converts to null.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class ReceiptItemType {

	/**
	 * Keyed by constant; the values are the exact, case-sensitive names, e.g. AMOUNT_TIP gives
	 * "AmountTip".
	 */
	private static final Map<com.velneria.timapi.constants.ReceiptItemType, String> timApi2Protocol;
	/**
	 * Inverse of the map above; its keys must match those strings character for character, since a
	 * name differing only in case, such as "amounttip", is not found.
	 */
	private static final Map<String, com.velneria.timapi.constants.ReceiptItemType> protocol2TimApi;

	static {
		// Each put pairs one constant with one name; a repeated constant would silently replace
		// the earlier name, so every line must use a different constant and a different string.
		timApi2Protocol = new HashMap<com.velneria.timapi.constants.ReceiptItemType, String>();
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.ACT_ID, "ActId");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.ACC_PER, "AccPer");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.ACQ_ID, "AcqId");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.AID, "Aid");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.AMOUNT, "Amount");
		// Names ending in Dcc are separate entries from their plain counterparts: AMOUNT_DCC gives
		// "AmountDcc", never "Amount".
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.AMOUNT_DCC, "AmountDcc");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.AMOUNT_OTHER, "AmountOther");
		// AMOUNT_RESERVATION, AMOUNT_SALDO and AMOUNT_TIP each get their own name; none falls back
		// to the plain "Amount" entry.
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.AMOUNT_RESERVATION, "AmountReservation");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.AMOUNT_SALDO, "AmountSaldo");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.AMOUNT_TIP, "AmountTip");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.AUTH_CODE, "AuthCode");
		// The string is matched exactly as written, so "AuthReslt" and a differently spelled
		// "AuthResult" would be different keys.
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.AUTH_RESLT, "AuthReslt");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.AUTH_RESP_C, "AuthRespC");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.AUTH_RESP_TEXT_C, "AuthRespTextC");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.BRAND_NAME, "BrandName");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.CURRENCY, "Currency");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.CURRENCY_DCC, "CurrencyDcc");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.DCC_DISCLAIMER, "DccDisclaimer");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.DISCLAIMER, "Disclaimer");
		// EXPONENT and EXPONENT_DCC, like MARKUP_EXPONENT_DCC and RATE_EXPONENT_DCC below, are
		// four separate keys, so a lookup by one never returns another.
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.EXPONENT, "Exponent");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.EXPONENT_DCC, "ExponentDcc");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.MARKUP_DCC, "MarkupDcc");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.MARKUP_EXPONENT_DCC, "MarkupExponentDcc");
		// The two CardNumberPrintable names differ only in their last word, and each keeps its own
		// constant, so MERCHANT and CARDHOLDER never collapse into one entry.
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.CARD_NUMBER_PRINTABLE_MERCHANT, "CardNumberPrintableMerchant");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.CARD_NUMBER_PRINTABLE_CARDHOLDER, "CardNumberPrintableCardholder");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.RATE_DCC, "RateDcc");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.RATE_EXPONENT_DCC, "RateExponentDcc");
		// Date and time are two separate items with their own names, "TimeStampDate" and
		// "TimeStampTime".
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.TIME_STAMP_DATE, "TimeStampDate");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.TIME_STAMP_TIME, "TimeStampTime");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.TRM_ID, "TrmId");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.TRX_REF_NUM, "TrxRefNum");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.TRX_SEQ_CNT, "TrxSeqCnt");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.POS_ENTRY_MODE, "PosEntryMode");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.CARD_EXPIRY_DATE, "CardExpiryDate");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.CARD_NUMBER_ENC, "CardNumberEnc");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.ECR_SEQ_COUNTER, "EcrSeqCounter");
		// "PanReceiptDol" and "PanReceiptDolIndex" share a prefix but are whole, separate keys;
		// HashMap matches the full string, never a prefix.
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.PAN_RECEIPT_DOL, "PanReceiptDol");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.PAN_RECEIPT_DOL_INDEX, "PanReceiptDolIndex");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.PRE_AUTHORIZATION_EXP_DATE, "PreAuthorizationExpDate");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.TENDER_NAME, "TenderName");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.NUMBER_OF_INSTALLMENTS, "NumberOfInstallments");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.INSTALLMENT_DISCLAIMER, "InstallmentDisclaimer");
		// Names starting with Original map to their own constants, distinct from AID, BRAND_NAME,
		// TENDER_NAME and the rest; "OriginalAid" converts to ORIGINAL_AID, not AID.
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_AID, "OriginalAid");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_CARD_NUMBER_PRINTABLE, "OriginalCardNumberPrintable");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_BRAND_NAME, "OriginalBrandName");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_CARD_COUNTRY_CODE, "OriginalCardCountryCode");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_TENDER_NAME, "OriginalTenderName");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_TRANS_REF, "OriginalTransRef");
		
		// Built as the exact reverse of the map above, pair by pair in the same order; any entry
		// added or renamed there has to be mirrored here, or convert(String) returns null for a
		// name that convert(ReceiptItemType) still produces.
		protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.ReceiptItemType>();
		protocol2TimApi.put("ActId", com.velneria.timapi.constants.ReceiptItemType.ACT_ID);
		protocol2TimApi.put("AccPer", com.velneria.timapi.constants.ReceiptItemType.ACC_PER);
		protocol2TimApi.put("AcqId", com.velneria.timapi.constants.ReceiptItemType.ACQ_ID);
		protocol2TimApi.put("Aid", com.velneria.timapi.constants.ReceiptItemType.AID);
		protocol2TimApi.put("Amount", com.velneria.timapi.constants.ReceiptItemType.AMOUNT);
		protocol2TimApi.put("AmountDcc", com.velneria.timapi.constants.ReceiptItemType.AMOUNT_DCC);
		protocol2TimApi.put("AmountOther", com.velneria.timapi.constants.ReceiptItemType.AMOUNT_OTHER);
		protocol2TimApi.put("AmountReservation", com.velneria.timapi.constants.ReceiptItemType.AMOUNT_RESERVATION);
		protocol2TimApi.put("AmountSaldo", com.velneria.timapi.constants.ReceiptItemType.AMOUNT_SALDO);
		protocol2TimApi.put("AmountTip", com.velneria.timapi.constants.ReceiptItemType.AMOUNT_TIP);
		protocol2TimApi.put("AuthCode", com.velneria.timapi.constants.ReceiptItemType.AUTH_CODE);
		protocol2TimApi.put("AuthReslt", com.velneria.timapi.constants.ReceiptItemType.AUTH_RESLT);
		protocol2TimApi.put("AuthRespC", com.velneria.timapi.constants.ReceiptItemType.AUTH_RESP_C);
		protocol2TimApi.put("AuthRespTextC", com.velneria.timapi.constants.ReceiptItemType.AUTH_RESP_TEXT_C);
		protocol2TimApi.put("BrandName", com.velneria.timapi.constants.ReceiptItemType.BRAND_NAME);
		protocol2TimApi.put("Currency", com.velneria.timapi.constants.ReceiptItemType.CURRENCY);
		protocol2TimApi.put("CurrencyDcc", com.velneria.timapi.constants.ReceiptItemType.CURRENCY_DCC);
		protocol2TimApi.put("DccDisclaimer", com.velneria.timapi.constants.ReceiptItemType.DCC_DISCLAIMER);
		protocol2TimApi.put("Disclaimer", com.velneria.timapi.constants.ReceiptItemType.DISCLAIMER);
		protocol2TimApi.put("Exponent", com.velneria.timapi.constants.ReceiptItemType.EXPONENT);
		protocol2TimApi.put("ExponentDcc", com.velneria.timapi.constants.ReceiptItemType.EXPONENT_DCC);
		protocol2TimApi.put("MarkupDcc", com.velneria.timapi.constants.ReceiptItemType.MARKUP_DCC);
		protocol2TimApi.put("MarkupExponentDcc", com.velneria.timapi.constants.ReceiptItemType.MARKUP_EXPONENT_DCC);
		// Both printable card-number names must be present here too, or those constants can be
		// written out but not read back.
		protocol2TimApi.put("CardNumberPrintableMerchant", com.velneria.timapi.constants.ReceiptItemType.CARD_NUMBER_PRINTABLE_MERCHANT);
		protocol2TimApi.put("CardNumberPrintableCardholder", com.velneria.timapi.constants.ReceiptItemType.CARD_NUMBER_PRINTABLE_CARDHOLDER);
		protocol2TimApi.put("RateDcc", com.velneria.timapi.constants.ReceiptItemType.RATE_DCC);
		protocol2TimApi.put("RateExponentDcc", com.velneria.timapi.constants.ReceiptItemType.RATE_EXPONENT_DCC);
		protocol2TimApi.put("TimeStampDate", com.velneria.timapi.constants.ReceiptItemType.TIME_STAMP_DATE);
		protocol2TimApi.put("TimeStampTime", com.velneria.timapi.constants.ReceiptItemType.TIME_STAMP_TIME);
		protocol2TimApi.put("TrmId", com.velneria.timapi.constants.ReceiptItemType.TRM_ID);
		protocol2TimApi.put("TrxRefNum", com.velneria.timapi.constants.ReceiptItemType.TRX_REF_NUM);
		protocol2TimApi.put("TrxSeqCnt", com.velneria.timapi.constants.ReceiptItemType.TRX_SEQ_CNT);
		protocol2TimApi.put("PosEntryMode", com.velneria.timapi.constants.ReceiptItemType.POS_ENTRY_MODE);
		protocol2TimApi.put("CardExpiryDate", com.velneria.timapi.constants.ReceiptItemType.CARD_EXPIRY_DATE);
		protocol2TimApi.put("CardNumberEnc", com.velneria.timapi.constants.ReceiptItemType.CARD_NUMBER_ENC);
		protocol2TimApi.put("EcrSeqCounter", com.velneria.timapi.constants.ReceiptItemType.ECR_SEQ_COUNTER);
		protocol2TimApi.put("PanReceiptDol", com.velneria.timapi.constants.ReceiptItemType.PAN_RECEIPT_DOL);
		protocol2TimApi.put("PanReceiptDolIndex", com.velneria.timapi.constants.ReceiptItemType.PAN_RECEIPT_DOL_INDEX);
		protocol2TimApi.put("PreAuthorizationExpDate", com.velneria.timapi.constants.ReceiptItemType.PRE_AUTHORIZATION_EXP_DATE);
		protocol2TimApi.put("TenderName", com.velneria.timapi.constants.ReceiptItemType.TENDER_NAME);
		// The installment entries follow the same rule: each string added to the first map needs
		// this reverse put.
		protocol2TimApi.put("NumberOfInstallments", com.velneria.timapi.constants.ReceiptItemType.NUMBER_OF_INSTALLMENTS);
		protocol2TimApi.put("InstallmentDisclaimer", com.velneria.timapi.constants.ReceiptItemType.INSTALLMENT_DISCLAIMER);
		protocol2TimApi.put("OriginalAid", com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_AID);
		protocol2TimApi.put("OriginalCardNumberPrintable", com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_CARD_NUMBER_PRINTABLE);
		protocol2TimApi.put("OriginalBrandName", com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_BRAND_NAME);
		protocol2TimApi.put("OriginalCardCountryCode", com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_CARD_COUNTRY_CODE);
		protocol2TimApi.put("OriginalTenderName", com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_TENDER_NAME);
		protocol2TimApi.put("OriginalTransRef", com.velneria.timapi.constants.ReceiptItemType.ORIGINAL_TRANS_REF);

	}

	/**
	 * Private and empty so the class is used only through its static methods.
	 */
	private ReceiptItemType() {
	}

	/**
	 * Looks the constant up directly; a constant with no entry, or null, gives null rather than an
	 * exception, because the value type is String and nothing is unboxed.
	 */
	public static String convert(com.velneria.timapi.constants.ReceiptItemType from) {
		return timApi2Protocol.get(from);
	}

	/**
	 * Plain lookup by name: "TrxSeqCnt" gives TRX_SEQ_CNT, while an unknown, null or differently
	 * cased name gives null.
	 */
	public static com.velneria.timapi.constants.ReceiptItemType convert(String name) {
		return protocol2TimApi.get(name);
	}

	/**
	 * Checks containsKey before reading the value, so an absent name such as "Amount " with a
	 * trailing space returns null.
	 */
	public static com.velneria.timapi.constants.ReceiptItemType convertIfValid(String name) {
		if (!protocol2TimApi.containsKey(name)) {
			return null;
		}
		return protocol2TimApi.get(name);
	}
}
