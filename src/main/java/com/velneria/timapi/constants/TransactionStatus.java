package com.velneria.timapi.constants;

/**
 * Overall transaction state
 */
public enum TransactionStatus {
	/** Processing any kind of request or transaction */
	BUSY,
	/** Ready to accept new requests to handle */
	IDLE,
	/** Waiting for a card to be inserted or presented */
	WAIT_FOR_CARD,
	/** Card is being read */
	READING_CARD,
	/** Application selection in progress */
	APPLICATION_SELECTION,
	/** Waiting for commit packet in register mode */
	WAIT_FOR_PROCEED,
	/** DCC selection */
	DCC_SELECTION,
	/** Waiting for manual entry of tip amount */
	ENTER_TIP,
	/** Pin entry running */
	PIN_ENTRY,
	/** Waiting for signature capture **/
	SIGNATURE_CAPTURE,
	/** Transaction processing **/
	PROCESSING,
	/** Waitng for commit/rollback packet **/
	WAIT_FOR_COMMIT
}
