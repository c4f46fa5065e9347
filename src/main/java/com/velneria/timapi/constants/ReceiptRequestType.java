package com.velneria.timapi.constants;

/**
 * type of {@link ReceiptRequest} request
 */
public enum ReceiptRequestType {
	/** request is for reprinting the last receipt (depending on the transaction type) */
	REPRINT,
	/** request is for providing a list of receipt that can be reprinted */
	LIST
}
