package com.velneria.timapi.receipts;

import com.velneria.timapi.Receipt;
import com.velneria.timapi.ReceiptItems;
import com.velneria.timapi.Terminal;

import java.util.List;

/**
 * Defines a method to convert a transaction result to a list of receipts to be printed
 */
public interface ReceiptFormatter {
	/**
	 * This method is responsible for converting a {@link ReceiptItems} object from a transaction result into
	 * one or several receipts.
	 */
	List<Receipt> formatReceipt(Terminal terminal, ReceiptItems receiptData);
}
