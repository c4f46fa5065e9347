package com.velneria.timapi.constants;

/**
 * Type of requested transaction
 */
public enum TransactionType {
	/** Sales transaction */
	PURCHASE,
	/** Refund of an amount to the customer */
	CREDIT,
	/** Canceling a completed transaction */
	REVERSAL,
	/** Pre-authorized sales transaction */
	PRE_AUTHORIZATION,
	/** Settlement of a pre-authorized amount */
	FINALIZE_PURCHASE,
	/** Cash advance transaction */
	CASH_ADVANCE,
	/** For verification with an issuer instruction */
	PURCHASE_FORCED_ACCEPTANCE,
	/** Sales transaction with a part of the purchase sum are paid out in cash */
	PURCHASE_WITH_CASHBACK,
	/** Sales transaction in which money are sent to the recipient by mail or telephone authorized by the buyer */
	PURCHASE_PHONE_AUTHORIZED,
	/** Sales transaction ordered by telephone */
	PURCHASE_PHONE_ORDERED,
	/** Sales transaction ordered by mail */
	PURCHASE_MAIL_ORDERED,
	/** Transaction for Giro card */
	GIRO,
	/** Combined transaction */
	COMBINED,
	/** Authorize credit transcation */
	AUTHORIZE_CREDIT,
	/**  Authorize deposit transaction */
	AUTHORIZE_DEPOSIT,
	/** Place reservation for an amount */
	RESERVATION,
	/** Adjust previously reserved amount */
	ADJUST_RESERVATION,
	/** Cancel previously reserved amount */
	CANCEL_RESERVATION,
	/** Settlement of a reserved amount */
	PURCHASE_RESERVATION,
	/** PURCHASE_RESERVATION with goods orderd by the customers via telephone or mail */
	PURCHASE_RESERVATION_PHONE_AUTHORIZED,
	/** Reload a gift card with a gift card / voucher **/
	LOAD_VOUCHER,
	/** Collect points for a customer **/
	COLLECT_POINTS
}
