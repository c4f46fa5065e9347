package com.velneria.timapi.constants;

/**
 * Receipt types, which can be requested with {@link ReceiptRequest}.
 * <p>
 * The receipts list which can be requested for a specific date can include any of
 * these:
 */
public enum ReceiptType {
	/** Activate card */
	ACTIVATE_CARD,
	/** Adjust reservation */
	ADJUST_RESERVATION,
	/** Balance inquiry */
	BALANCE_INQUIRY,
	/** Cash advance transaction  */
	CASH_ADVANCE,
	/** Cancel reservation */
	CANCEL_RESERVATION,
	/** Refund of an amount to the customer */
	CREDIT,
	/** Confirm reservation */
	CONFIRM_RESERVATION,
	/** Settlement of a pre-authorized amount */
	FINALIZE_PURCHASE,
	/** Top up a prepaid card. */
	LOAD,
	/** Pre-authorized sales transaction (pre-authorization) */
	PRE_AUTHORIZATION,
	/** Sales transaction (sale) */
	PURCHASE,
	/** For verification with an issuer instruction */
	PURCHASE_FORCED_ACCEPTANCE,
	/** Sales transaction ordered by mail */
	PURCHASE_MAIL_ORDERED,
	/** Sales transaction in which money are sent to the recipient by mail or telephone authorized by the buyer */
	PURCHASE_PHONE_AUTHORIZED,
	/** Sales transaction ordered by telephone */
	PURCHASE_PHONE_ORDERED,
	/** Settlement of a reserved amount */
	PURCHASE_RESERVATION,
	/** Sales transaction with a part of the purchase sum are paid out in cash */
	PURCHASE_WITH_CASHBACK,
	/** Reserve an amount in a customer's debit or credit account for a future purchase */
	RESERVATION,
	/** Cancel unfinished transaction */
	REVERSAL,
}
