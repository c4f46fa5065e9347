/*
 * Builds three fixed receipt layouts (merchant, cardholder and saldo) in the constructor and hands
 * each one to a setter inherited from CustomReceiptFormatter. Each layout is a list of LineFormat
 * rows. Each row is a list of TextElement parts, and each part is either literal text or a
 * TextType field, with a left or right alignment. The order of the add calls fixes the order of
 * rows on the receipt and the order of parts within a row. Nothing is computed from transaction
 * data here; the TextType constants only mark which values go where.
 */
package com.velneria.timapi.receipts;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds no fields or methods of its own; its only job is to fill the inherited layout lists, so
 * each instance is fully set up as soon as it is constructed.
 */
public class SuperCompactReceiptFormatter extends CustomReceiptFormatter {
	public SuperCompactReceiptFormatter() {
		List<LineFormat> lineFormatsMerchant = new ArrayList<>();
		
		// A LineFormat built with no elements stands for a blank row, used here as top margin.
		lineFormatsMerchant.add(new LineFormat());                         // Empty line
		
		List<TextElement> elementsHeader = new ArrayList<>();
                // On this row the first five parts are left-aligned: user id, pos id and ECR
                // sequence counter, joined by the "/" literals. The transaction sequence counter
                // is the single right-aligned part.
                elementsHeader.add(new TextElement(TextType.USER_ID, TextAlignment.LEFT)); 
                elementsHeader.add(new TextElement("/", TextAlignment.LEFT)); 
                elementsHeader.add(new TextElement(TextType.POS_ID, TextAlignment.LEFT)); 
                elementsHeader.add(new TextElement("/", TextAlignment.LEFT)); 
                elementsHeader.add(new TextElement(TextType.FIELD_ECR_SEQ_CNT, TextAlignment.LEFT)); 
                elementsHeader.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));  
                // This header row is the only kind of row built with the extra char argument, here
                // '*'; the cardholder header at the same position repeats it.
                lineFormatsMerchant.add(new LineFormat(elementsHeader, '*')); 
		
		lineFormatsMerchant.add(new LineFormat()); // Leerzeile
		
		List<TextElement> elementsTransaction = new ArrayList<>();
		elementsTransaction.add(new TextElement(TextType.TRANSACTION_TYPE, TextAlignment.LEFT));
		elementsTransaction.add(new TextElement(TextType.FIELD_TENDER_OR_BRAND_NAME, TextAlignment.RIGHT));
		lineFormatsMerchant.add(new LineFormat(elementsTransaction));
		
		List<TextElement> elementsCardNumber = new ArrayList<>();
		// The merchant copy pairs the merchant-printable card number with the entry mode and the
		// expiry date. The literal single space keeps the number and the entry mode apart, and
		// "EXP: " is right-aligned so that it stays next to the right-aligned expiry value.
		elementsCardNumber.add(new TextElement(TextType.FIELD_CARD_NUMBER_PRINTABLE_MERCHANT,TextAlignment.LEFT));
		elementsCardNumber.add(new TextElement(" ",TextAlignment.LEFT));
		elementsCardNumber.add(new TextElement(TextType.FIELD_POS_ENTRY_MODE,TextAlignment.LEFT));
		elementsCardNumber.add(new TextElement("EXP: ", TextAlignment.RIGHT));
		elementsCardNumber.add(new TextElement(TextType.FIELD_CARD_EXPIRY_DATE, TextAlignment.RIGHT));
		lineFormatsMerchant.add(new LineFormat(elementsCardNumber));
		
		List<TextElement> elementsTimeDate = new ArrayList<>();
		elementsTimeDate.add(new TextElement(TextType.FIELD_TIME_STAMP_DATE, TextAlignment.LEFT));
		elementsTimeDate.add(new TextElement(TextType.FIELD_TIME_STAMP_TIME, TextAlignment.RIGHT));
		lineFormatsMerchant.add(new LineFormat(elementsTimeDate));
		
		List<TextElement> elementsTerminalInfo = new ArrayList<>();
		// The '#' literals at both ends of this row enclose a chain of terminal, account and
		// application ids, the sequence counter, the reference number, the authorisation code and
		// the encoded card number.
		elementsTerminalInfo.add(new TextElement("#", TextAlignment.LEFT));
		elementsTerminalInfo.add(new TextElement(TextType.FIELD_TRM_ID, TextAlignment.LEFT));
		elementsTerminalInfo.add(new TextElement("/", TextAlignment.LEFT));
		elementsTerminalInfo.add(new TextElement(TextType.FIELD_ACT_ID, TextAlignment.LEFT));
		elementsTerminalInfo.add(new TextElement("/", TextAlignment.LEFT));
		elementsTerminalInfo.add(new TextElement(TextType.FIELD_AID, TextAlignment.LEFT));

		elementsTerminalInfo.add(new TextElement("*", TextAlignment.LEFT));
		// The transaction sequence counter shows up on this row between '*' literals and also on
		// the header row, so it prints twice on the merchant copy.
		elementsTerminalInfo.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.LEFT));
		elementsTerminalInfo.add(new TextElement("*", TextAlignment.LEFT));

		elementsTerminalInfo.add(new TextElement(TextType.FIELD_TRX_REF_NUM, TextAlignment.LEFT));
		elementsTerminalInfo.add(new TextElement("/", TextAlignment.LEFT));
		elementsTerminalInfo.add(new TextElement(TextType.FIELD_AUTH_CODE, TextAlignment.LEFT));
		elementsTerminalInfo.add(new TextElement("/", TextAlignment.LEFT));
		elementsTerminalInfo.add(new TextElement(TextType.FIELD_CARD_NUMBER_ENC, TextAlignment.LEFT));

		elementsTerminalInfo.add(new TextElement("#", TextAlignment.LEFT));
		lineFormatsMerchant.add(new LineFormat(elementsTerminalInfo));
		
		lineFormatsMerchant.add(new LineFormat()); // Leerzeile
		
		List<TextElement> elementsTotal = new ArrayList<>();
		// The trailing space in "Total-EFT " separates the label from the currency code that comes
		// right after it.
		elementsTotal.add(new TextElement("Total-EFT ", TextAlignment.LEFT));
		elementsTotal.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
		elementsTotal.add(new TextElement(TextType.FIELD_AMOUNT, TextAlignment.RIGHT));
		lineFormatsMerchant.add(new LineFormat(elementsTotal));

		// Two blank rows end the merchant layout as bottom margin.
		lineFormatsMerchant.add(new LineFormat()); // Leerzeile
		lineFormatsMerchant.add(new LineFormat()); // Leerzeile

		// Hands the merchant list to the superclass only after every row has been added to it.
		setLineFormatsMerchant(lineFormatsMerchant);

		/*************************************************************************
		 * CARDHOLDER
		 *************************************************************************/
		List<LineFormat> lineFormatsCardholder = new ArrayList<>();
		
		lineFormatsCardholder.add(new LineFormat());                         // Empty line

		List<TextElement> elementsHeaderCardholder = new ArrayList<>();
		elementsHeaderCardholder.add(new TextElement(TextType.USER_ID, TextAlignment.LEFT));
		elementsHeaderCardholder.add(new TextElement("/", TextAlignment.LEFT));
		elementsHeaderCardholder.add(new TextElement(TextType.POS_ID, TextAlignment.LEFT));
		elementsHeaderCardholder.add(new TextElement("/", TextAlignment.LEFT));
		elementsHeaderCardholder.add(new TextElement(TextType.FIELD_ECR_SEQ_CNT, TextAlignment.LEFT));
		elementsHeaderCardholder.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
		lineFormatsCardholder.add(new LineFormat(elementsHeaderCardholder, '*')); 

		lineFormatsCardholder.add(new LineFormat()); // Leerzeile
		
		List<TextElement> elementsTransactionCardholder = new ArrayList<>();
		elementsTransactionCardholder.add(new TextElement(TextType.TRANSACTION_TYPE, TextAlignment.LEFT));
		elementsTransactionCardholder.add(new TextElement(TextType.FIELD_TENDER_OR_BRAND_NAME, TextAlignment.RIGHT));
		lineFormatsCardholder.add(new LineFormat(elementsTransactionCardholder));
		
		List<TextElement> elementsCardNumberCardholder = new ArrayList<>();
		// The cardholder card row holds just the cardholder-printable number, with no entry mode
		// and no expiry date.
		elementsCardNumberCardholder.add(new TextElement(TextType.FIELD_CARD_NUMBER_PRINTABLE_CARDHOLDER,TextAlignment.LEFT));
		lineFormatsCardholder.add(new LineFormat(elementsCardNumberCardholder));
		
		List<TextElement> elementsTimeDateCardholder = new ArrayList<>();
		elementsTimeDateCardholder.add(new TextElement(TextType.FIELD_TIME_STAMP_DATE, TextAlignment.LEFT));
		elementsTimeDateCardholder.add(new TextElement(TextType.FIELD_TIME_STAMP_TIME, TextAlignment.RIGHT));
		lineFormatsCardholder.add(new LineFormat(elementsTimeDateCardholder));
		
		List<TextElement> elementsTerminalInfoCardholder = new ArrayList<>();
		// Compared with the merchant row, this shorter terminal row leaves out the application id,
		// the reference number and the encoded card number, and it joins the account id to the
		// sequence counter with '*' instead of '/'.
		elementsTerminalInfoCardholder.add(new TextElement("#", TextAlignment.LEFT));
		elementsTerminalInfoCardholder.add(new TextElement(TextType.FIELD_TRM_ID, TextAlignment.LEFT));
		elementsTerminalInfoCardholder.add(new TextElement("/", TextAlignment.LEFT));
		elementsTerminalInfoCardholder.add(new TextElement(TextType.FIELD_ACT_ID, TextAlignment.LEFT));
		elementsTerminalInfoCardholder.add(new TextElement("*", TextAlignment.LEFT));
		elementsTerminalInfoCardholder.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.LEFT));
		elementsTerminalInfoCardholder.add(new TextElement("*", TextAlignment.LEFT));
		elementsTerminalInfoCardholder.add(new TextElement(TextType.FIELD_AUTH_CODE, TextAlignment.LEFT));
		elementsTerminalInfoCardholder.add(new TextElement("#", TextAlignment.LEFT));
		lineFormatsCardholder.add(new LineFormat(elementsTerminalInfoCardholder));
		
		// The cardholder layout has no blank row between the terminal row and the total, while the
		// merchant layout has one at that point.
		List<TextElement> elementsTotalCardholder = new ArrayList<>();
		elementsTotalCardholder.add(new TextElement("Total-EFT ", TextAlignment.LEFT));
		elementsTotalCardholder.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
		elementsTotalCardholder.add(new TextElement(TextType.FIELD_AMOUNT, TextAlignment.RIGHT));
		lineFormatsCardholder.add(new LineFormat(elementsTotalCardholder));

		lineFormatsCardholder.add(new LineFormat()); // Leerzeile
		lineFormatsCardholder.add(new LineFormat()); // Leerzeile
		
		// Registers the cardholder list, which was assembled in the same way as the merchant one.
		setLineFormatsCardholder(lineFormatsCardholder);

		/*************************************************************************
		 * SALDO
		 *************************************************************************/
		List<LineFormat> lineFormatsSaldo = new ArrayList<>();
		// The saldo layout is a single blank row followed by one balance row.
		lineFormatsSaldo.add(new LineFormat()); // Leerzeile

		List<TextElement> elementsSaldo = new ArrayList<>();
		// Uses the same pattern as the total rows: a label with a trailing space, then the
		// left-aligned currency, then the right-aligned balance amount.
		elementsSaldo.add(new TextElement("Saldo ", TextAlignment.LEFT));
		elementsSaldo.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
		elementsSaldo.add(new TextElement(TextType.FIELD_AMOUNT_SALDO, TextAlignment.RIGHT));
		lineFormatsSaldo.add(new LineFormat(elementsSaldo));

		// Registers the saldo list, the last of the three layouts to be built.
		setLineFormatsSaldo(lineFormatsSaldo);
		
	}
	
}
