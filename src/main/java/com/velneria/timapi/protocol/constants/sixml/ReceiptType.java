/*
 * Translates receipt type constants between the library enum and the names used on the wire, in
 * both directions, through two lookup tables filled once when the class loads. Callers encoding a
 * message call convert with an enum constant, and callers decoding call convert or convertIfValid
 * with the received name. Neither table is changed after the static block, so once class
 * initialization finishes, lookups from any thread see the full tables.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class ReceiptType {
	/**
	 * Enum-to-name table. Each of the 19 constants put below maps to a distinct name, and a
	 * constant absent here makes convert return null.
	 */
	private static final Map<com.velneria.timapi.constants.ReceiptType, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.ReceiptType, String>();
	/**
	 * Reverse table, holding the same 19 pairs swapped. Both tables must be edited together, or a
	 * value would convert in one direction but come back as null in the other.
	 */
	private static final Map<String, com.velneria.timapi.constants.ReceiptType> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.ReceiptType>();
	static {
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.ACTIVATE_CARD, "ActivateCard");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.ADJUST_RESERVATION, "AdjustReservation");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.BALANCE_INQUIRY, "BalanceInquiry");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.CASH_ADVANCE, "CashAdvance");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.CANCEL_RESERVATION, "CancelReservation");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.CREDIT, "Credit");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.CONFIRM_RESERVATION, "ConfirmReservation");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.FINALIZE_PURCHASE, "FinalizePurchase");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.LOAD, "Load");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.PRE_AUTHORIZATION, "PreAuthorization");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.PURCHASE, "Purchase");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.PURCHASE_FORCED_ACCEPTANCE, "PurchaseForcedAcceptance");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.PURCHASE_MAIL_ORDERED, "PurchaseMailOrdered");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.PURCHASE_PHONE_AUTHORIZED, "PurchasePhoneAuthorized");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.PURCHASE_PHONE_ORDERED, "PurchasePhoneOrdered");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.PURCHASE_RESERVATION, "PurchaseReservation");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.PURCHASE_WITH_CASHBACK, "PurchaseWithCashback");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.RESERVATION, "Reservation");
		timApi2Protocol.put(com.velneria.timapi.constants.ReceiptType.REVERSAL, "Reversal");
		// Keys are matched exactly and case-sensitively, so "purchase" or "Purchase " finds
		// nothing, while "Purchase" gives PURCHASE.
		protocol2TimApi.put("ActivateCard", com.velneria.timapi.constants.ReceiptType.ACTIVATE_CARD);
		protocol2TimApi.put("AdjustReservation", com.velneria.timapi.constants.ReceiptType.ADJUST_RESERVATION);
		protocol2TimApi.put("BalanceInquiry", com.velneria.timapi.constants.ReceiptType.BALANCE_INQUIRY);
		protocol2TimApi.put("CashAdvance", com.velneria.timapi.constants.ReceiptType.CASH_ADVANCE);
		protocol2TimApi.put("CancelReservation", com.velneria.timapi.constants.ReceiptType.CANCEL_RESERVATION);
		protocol2TimApi.put("Credit", com.velneria.timapi.constants.ReceiptType.CREDIT);
		protocol2TimApi.put("ConfirmReservation", com.velneria.timapi.constants.ReceiptType.CONFIRM_RESERVATION);
		protocol2TimApi.put("FinalizePurchase", com.velneria.timapi.constants.ReceiptType.FINALIZE_PURCHASE);
		protocol2TimApi.put("Load", com.velneria.timapi.constants.ReceiptType.LOAD);
		protocol2TimApi.put("PreAuthorization", com.velneria.timapi.constants.ReceiptType.PRE_AUTHORIZATION);
		protocol2TimApi.put("Purchase", com.velneria.timapi.constants.ReceiptType.PURCHASE);
		protocol2TimApi.put("PurchaseForcedAcceptance", com.velneria.timapi.constants.ReceiptType.PURCHASE_FORCED_ACCEPTANCE);
		protocol2TimApi.put("PurchaseMailOrdered", com.velneria.timapi.constants.ReceiptType.PURCHASE_MAIL_ORDERED);
		protocol2TimApi.put("PurchasePhoneAuthorized", com.velneria.timapi.constants.ReceiptType.PURCHASE_PHONE_AUTHORIZED);
		protocol2TimApi.put("PurchasePhoneOrdered", com.velneria.timapi.constants.ReceiptType.PURCHASE_PHONE_ORDERED);
		protocol2TimApi.put("PurchaseReservation", com.velneria.timapi.constants.ReceiptType.PURCHASE_RESERVATION);
		protocol2TimApi.put("PurchaseWithCashback", com.velneria.timapi.constants.ReceiptType.PURCHASE_WITH_CASHBACK);
		protocol2TimApi.put("Reservation", com.velneria.timapi.constants.ReceiptType.RESERVATION);
		protocol2TimApi.put("Reversal", com.velneria.timapi.constants.ReceiptType.REVERSAL);
	}
	
	/**
	 * Private, so the class only holds static lookups and is never instantiated.
	 */
	private ReceiptType() {
	}
	
	/**
	 * Returns the wire name, e.g. PURCHASE_WITH_CASHBACK gives "PurchaseWithCashback"; a null
	 * argument or an unmapped constant gives null rather than an exception.
	 */
	public static String convert(com.velneria.timapi.constants.ReceiptType value) {
		return timApi2Protocol.get(value);
	}
	
	/**
	 * Inverse of the method above: "Reversal" gives REVERSAL, and feeding that result back in
	 * yields "Reversal" again; an unknown or null name gives null.
	 */
	public static com.velneria.timapi.constants.ReceiptType convert(String value) {
		return protocol2TimApi.get(value);
	}
	
	/**
	 * The key check runs first, yet because no stored value is null the result is the same as
	 * convert(String): the mapped constant when the name is known, null otherwise.
	 */
	public static com.velneria.timapi.constants.ReceiptType convertIfValid(String value) {
		if (protocol2TimApi.containsKey(value)) {
			return protocol2TimApi.get(value);
		}
		
		return null;
	}
}
