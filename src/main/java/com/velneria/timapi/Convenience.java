package com.velneria.timapi;

import com.velneria.timapi.constants.Cvm;
import com.velneria.timapi.receipts.ReceiptFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience helper class that contain methods that are of common usage. Be
 * aware of, that this class is not an integral part of the Terminal API! See
 * JavaDoc of used methods for further information.
 */
public class Convenience {

	/**
	 * Define based on the given CVM whether the printed receipe needs to be
	 * signed or not.
	 * 
	 * @param cvm
	 *            Provided cardholde verification method for a performed
	 *            transaction
	 * @return true if receipe needs to be signed, otherwise false
	 */
	public static boolean needsSignature(Cvm cvm) {
		boolean result;

		// A null cvm throws NullPointerException at the switch. Only SIGNATURE and PIN_SIGNATURE
		// give true; every other value gives false.
		switch (cvm) {
			case SIGNATURE:
			case PIN_SIGNATURE:
				result = true;
				break;
	
			default:
				result = false;
		} 
		
		return result;
	}

	/**
	 * <p>Format receipts contained in a PrintData object with the ReceiptFormatter provided
	 * by the terminal.</p>
	 * <p>If the PrintData holds no receipt items or the terminal provides no
	 * {@link ReceiptFormatter}, the origin PrintData is returned unchanged.</p>
	 * @param terminal The Terminal holds the ReceiptFormatter.
	 * @param printData The origin PrintData.
	 * @return PrintData containing formatted receipts.
	 */
	public static PrintData processPrintReceipts(Terminal terminal, PrintData printData) {
		if (printData == null) {
			return null;

		} else {
			// With no items or no formatter, the input instance itself is returned and its
			// existing receipts are kept.
			if (printData.getReceiptItems().isEmpty()) {
				return printData;
			}
			final ReceiptFormatter formatter = terminal.getReceiptFormatter();
			if (formatter == null) {
				return printData;
			}

			List<Receipt> receiptList = new ArrayList<Receipt>();
			for (ReceiptItems items : printData.getReceiptItems()) {
				receiptList.addAll(formatter.formatReceipt(terminal, items));
			}
			// The result holds only the newly formatted receipts. Its empty item list means
			// passing it in again returns it unchanged.
			return new PrintData(receiptList, new ArrayList<ReceiptItems>());
		}
	}
}
