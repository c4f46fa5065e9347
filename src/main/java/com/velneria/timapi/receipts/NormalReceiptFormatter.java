/*
 * Builds three fixed receipt layouts (merchant, cardholder and saldo) when the object is
 * constructed, and hands each one to the matching inherited setLineFormats* setter. Each layout is
 * an ordered list of LineFormat rows. Each row holds TextElements that are either literal text or
 * a TextType placeholder, each with an alignment, and some rows also carry a Condition. One local
 * list variable is filled, passed to a setter, then pointed at a new ArrayList, so each setter
 * receives its own list. No other methods are defined, so the fields and the formatting logic come
 * from CustomReceiptFormatter.
 */
package com.velneria.timapi.receipts;

import java.util.ArrayList;
import java.util.List;

/**
 * A ReceiptFormatter that uses a generic default format. If this class is used to print
 * receipts and its format still needs to be individually adjusted, instead of
 * implementing a new ReceiptFormatter class entirely, consider deriving from this class
 * and using the setLineFormats* methods to pass your receipt content into the
 * NormalReceiptFormatter.
 */
public class NormalReceiptFormatter extends CustomReceiptFormatter {
	/**
	 * All layout setup happens in this constructor, so every instance starts with the same three
	 * layouts; a subclass can replace them afterwards through the same setters.
	 */
	public NormalReceiptFormatter() {
		// Rows are printed in the order they are added to this list, so moving an add call moves
		// that row on the receipt.
		List<LineFormat> m = new ArrayList<>();
		m.add(new LineFormat()); // empty line
		{ // line 1
			List<TextElement> elements = new ArrayList<>();
			// Most rows follow one pattern: a literal label aligned LEFT, then a TextType value
			// aligned RIGHT, so the label and its value sit on the same row.
			elements.add(new TextElement("Attendant-Id: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.USER_ID, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 2
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("ECR-Id: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.POS_ID, TextAlignment.RIGHT));
			// This row and the next carry Condition.ECR_INFO, and the EFT Ref-No row carries
			// Condition.EFT_INFO. Rows built without a Condition, like the previous one, use the
			// single-argument LineFormat constructor instead.
			m.add(new LineFormat(Condition.ECR_INFO, elements));
		}
		{ // line 3
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("ECR-Seq: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_ECR_SEQ_CNT, TextAlignment.RIGHT));
			m.add(new LineFormat(Condition.ECR_INFO, elements));
		}
		{ // line 4
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("EFT Ref-No: ", TextAlignment.LEFT));
			// The value is FIELD_TRX_SEQ_CNT, the same TextType used by the Trx. Seq-Cnt row
			// further down, so both rows show the same field under different labels.
			elements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
			m.add(new LineFormat(Condition.EFT_INFO, elements));
		}
		m.add(new LineFormat()); // empty line
		{ // line 5
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement(TextType.TRANSACTION_TYPE, TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_TENDER_OR_BRAND_NAME, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 6
			List<TextElement> elements = new ArrayList<>();
			// The merchant layout uses the MERCHANT variant of the printable card number and puts
			// the POS entry mode on the same row. The cardholder layout uses the CARDHOLDER
			// variant on a row of its own.
			elements.add(new TextElement(TextType.FIELD_CARD_NUMBER_PRINTABLE_MERCHANT, TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_POS_ENTRY_MODE, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 7
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Expiration Date: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_CARD_EXPIRY_DATE, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		m.add(new LineFormat()); // empty line
		{ // line 8
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement(TextType.FIELD_TIME_STAMP_DATE, TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_TIME_STAMP_TIME, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 9
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Trm-Id: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_TRM_ID, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 10
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Act-Id: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_ACT_ID, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 11
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("AID: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_AID, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 12
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Trx. Seq-Cnt: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 13
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Trx. Ref-No: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_TRX_REF_NUM, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 14
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Auth. Code: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_AUTH_CODE, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 15
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("EPF: ", TextAlignment.LEFT));
			// This row, with FIELD_CARD_NUMBER_ENC, appears only in the merchant layout; the
			// cardholder layout has no EPF row.
			elements.add(new TextElement(TextType.FIELD_CARD_NUMBER_ENC, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		m.add(new LineFormat()); // empty line
		{ // line 16
			List<TextElement> elements = new ArrayList<>();
			// The total row has three elements. The literal "Total-EFT " and the currency are both
			// LEFT, so they follow each other in that order, and the amount is RIGHT.
			elements.add(new TextElement("Total-EFT ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_AMOUNT, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		m.add(new LineFormat()); // empty line
		m.add(new LineFormat()); // empty line
		// The merchant layout ends with two empty rows before it is handed over.
		setLineFormatsMerchant(m);

		// A new list is assigned here so the cardholder rows are not appended to the list already
		// passed for the merchant layout.
		m = new ArrayList<>();

		m.add(new LineFormat()); // empty line
		{ //line 1
			List<TextElement> elements = new ArrayList<>();
			// This heading is the only CENTER-aligned element in the three layouts, and it appears
			// only on the cardholder receipt.
			elements.add(new TextElement("*** Cardholder receipt ***", TextAlignment.CENTER));
			m.add(new LineFormat(elements));
		}
		m.add(new LineFormat()); // empty line
		{ // line 2
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Attendant-Id: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.USER_ID, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 3
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("ECR-Id: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.POS_ID, TextAlignment.RIGHT));
			m.add(new LineFormat(Condition.ECR_INFO, elements));
		}
		{ // line 4
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("ECR-Seq: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_ECR_SEQ_CNT, TextAlignment.RIGHT));
			m.add(new LineFormat(Condition.ECR_INFO, elements));
		}
		{ // line 5
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("EFT Ref-No: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
			m.add(new LineFormat(Condition.EFT_INFO, elements));
		}
		m.add(new LineFormat()); // empty line
		{ // line 6
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement(TextType.TRANSACTION_TYPE, TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_TENDER_OR_BRAND_NAME, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ //line 7
			List<TextElement> elements = new ArrayList<>();
			// Only one element is on this row, so the cardholder card number has no value aligned
			// to the right.
			elements.add(new TextElement(TextType.FIELD_CARD_NUMBER_PRINTABLE_CARDHOLDER, TextAlignment.LEFT));
			m.add(new LineFormat(elements));
		}
		m.add(new LineFormat()); // empty line
		{ // line 8
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement(TextType.FIELD_TIME_STAMP_DATE, TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_TIME_STAMP_TIME, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 9
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Trm-Id: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_TRM_ID, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 10
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Act-Id: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_ACT_ID, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 11
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("AID: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_AID, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 12
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Trx. Seq-Cnt: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 13
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Auth. Code: ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_AUTH_CODE, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		m.add(new LineFormat()); // empty line
		{// line 14
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Total-EFT ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_AMOUNT, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		{ // line 15
			// This LineFormat has a Condition but no elements, so it is an empty row tied to
			// Condition.INSTALLMENT. Together with the rows that follow, it forms the installment
			// block.
			m.add(new LineFormat(Condition.INSTALLMENT));
		}
		{ // line 16
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("Installment Payment", TextAlignment.LEFT));
			// The heading, the count and the disclaimer rows all carry Condition.INSTALLMENT, the
			// same as the two empty rows around the heading.
			m.add(new LineFormat(Condition.INSTALLMENT, elements));
		}
		{ // line 17
			m.add(new LineFormat(Condition.INSTALLMENT));
		}
		{ // line 18
			List<TextElement> elements = new ArrayList<>();
			elements.add(new TextElement("No of Installments:", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_NUMBER_OF_INSTALLMENTS, TextAlignment.RIGHT));
			m.add(new LineFormat(Condition.INSTALLMENT, elements));
		}
		{ // line 19
			List<TextElement> elements = new ArrayList<>();
			// The disclaimer is a single LEFT element with no label, unlike the labelled
			// installment count above it.
			elements.add(new TextElement(TextType.FIELD_INSTALLMENT_DISCLAIMER, TextAlignment.LEFT));
			m.add(new LineFormat(Condition.INSTALLMENT, elements));
		}
		m.add(new LineFormat()); // empty line
		m.add(new LineFormat()); // empty line
		// The cardholder layout also ends with two empty rows, which come after the installment
		// block.
		setLineFormatsCardholder(m);

		// A new list is assigned again so the saldo layout starts empty instead of extending the
		// cardholder list.
		m = new ArrayList<>();

		m.add(new LineFormat()); // empty line
		{ // line 1
			List<TextElement> elements = new ArrayList<>();
			// The saldo row uses the same three-element shape as the Total-EFT row, with
			// FIELD_AMOUNT_SALDO in place of FIELD_AMOUNT.
			elements.add(new TextElement("Saldo ", TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
			elements.add(new TextElement(TextType.FIELD_AMOUNT_SALDO, TextAlignment.RIGHT));
			m.add(new LineFormat(elements));
		}
		// Unlike the other two layouts, the saldo layout has one leading empty row and no trailing
		// empty rows: two rows in total.
		setLineFormatsSaldo(m);
	}
}
