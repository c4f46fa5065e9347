/*
 * Builds three fixed receipt layouts (merchant, cardholder and balance) in the constructor and
 * passes each to a setter inherited from CustomReceiptFormatter. Each layout is a list of
 * LineFormat rows. Each row is a list of TextElements, and each element is either literal text or
 * a TextType placeholder, with an alignment. The merchant and cardholder layouts share the header,
 * transaction-type and total rows. They differ only in the packed detail row.
 */
package com.velneria.timapi.receipts;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds no fields or methods, so every instance carries the same three layouts set up by the
 * constructor.
 */
public class UltraCompactReceiptFormatter extends CustomReceiptFormatter
{

	public UltraCompactReceiptFormatter()
	{
		super();
		// The merchant layout opens with an argument-less LineFormat, as the cardholder and
		// balance layouts also do.
		List<LineFormat> lineFormats = new ArrayList<LineFormat>();

		lineFormats.add(new LineFormat());

		// The header row joins user, POS and ECR sequence counter with "/" on the left and puts
		// the transaction sequence counter on the right. It is the only row built with '*' as a
		// second LineFormat argument, and the cardholder copy matches it.
		List<TextElement> txtElements = new ArrayList<TextElement>();
		txtElements.add(new TextElement(TextType.USER_ID, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.POS_ID, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_ECR_SEQ_CNT, TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
		lineFormats.add(new LineFormat(txtElements, '*'));

		// Each row gets a new list, so no row's elements are shared with another row.
		txtElements = new ArrayList<TextElement>();
		txtElements.add(new TextElement(TextType.TRANSACTION_TYPE, TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TENDER_OR_BRAND_NAME, TextAlignment.RIGHT));
		lineFormats.add(new LineFormat(txtElements));

		// The detail row packs card number, entry mode, expiry, date, time, terminal, ACT, AID,
		// sequence counter, reference number, auth code and encrypted card number into one line
		// bracketed by "#". Most fields are split by "/", but "*" sets the sequence counter apart.
		// It uses the merchant-printable card number.
		txtElements = new ArrayList<TextElement>();
		txtElements.add(new TextElement("#", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_CARD_NUMBER_PRINTABLE_MERCHANT, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_POS_ENTRY_MODE, TextAlignment.LEFT));  // nur Merchant Receipt
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_CARD_EXPIRY_DATE, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TIME_STAMP_DATE, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TIME_STAMP_TIME, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TRM_ID, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_ACT_ID, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_AID, TextAlignment.LEFT)); // nur Merchant Receipt
		txtElements.add(new TextElement("*", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.LEFT));
		txtElements.add(new TextElement("*", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TRX_REF_NUM, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_AUTH_CODE, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_CARD_NUMBER_ENC, TextAlignment.LEFT));
		txtElements.add(new TextElement("#", TextAlignment.LEFT));
		lineFormats.add(new LineFormat(txtElements));

		txtElements = new ArrayList<TextElement>();
		// The trailing space in the label keeps it from running into the currency that follows.
		txtElements.add(new TextElement("Total-EFT ", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_AMOUNT, TextAlignment.RIGHT));
		lineFormats.add(new LineFormat(txtElements));
		// Two argument-less rows close the layout; the cardholder layout ends the same way.
		lineFormats.add(new LineFormat());
		lineFormats.add(new LineFormat());

		setLineFormatsMerchant(lineFormats);


		// A new list, rather than clearing the old one, leaves the list already given to
		// setLineFormatsMerchant untouched by the cardholder rows.
		lineFormats = new ArrayList<LineFormat>();
		lineFormats.add(new LineFormat());

		txtElements = new ArrayList<TextElement>();
		txtElements.add(new TextElement(TextType.USER_ID, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.POS_ID, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_ECR_SEQ_CNT, TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
		lineFormats.add(new LineFormat(txtElements, '*'));

		txtElements = new ArrayList<TextElement>();
		txtElements.add(new TextElement(TextType.TRANSACTION_TYPE, TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TENDER_OR_BRAND_NAME, TextAlignment.RIGHT));
		lineFormats.add(new LineFormat(txtElements));

		txtElements = new ArrayList<TextElement>();
		// The cardholder detail row uses the cardholder-printable card number and leaves out entry
		// mode, expiry, AID, reference number and encrypted card number. The auth code follows the
		// second "*" directly, so the row reads #card/date/time/terminal/ACT*seq*auth#.
		txtElements.add(new TextElement("#", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_CARD_NUMBER_PRINTABLE_CARDHOLDER, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TIME_STAMP_DATE, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TIME_STAMP_TIME, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TRM_ID, TextAlignment.LEFT));
		txtElements.add(new TextElement("/", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_ACT_ID, TextAlignment.LEFT));
		txtElements.add(new TextElement("*", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.LEFT));
		txtElements.add(new TextElement("*", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_AUTH_CODE, TextAlignment.LEFT));
		txtElements.add(new TextElement("#", TextAlignment.LEFT));
		lineFormats.add(new LineFormat(txtElements));

		txtElements = new ArrayList<TextElement>();
		txtElements.add(new TextElement("Total-EFT ", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_AMOUNT, TextAlignment.RIGHT));
		lineFormats.add(new LineFormat(txtElements));
		lineFormats.add(new LineFormat());
		lineFormats.add(new LineFormat());

		setLineFormatsCardholder(lineFormats);

		// The balance layout is an empty row plus a "Saldo " line with currency and the
		// right-aligned balance amount. Unlike the other two layouts, it has no closing empty
		// rows.
		lineFormats = new ArrayList<LineFormat>();
		lineFormats.add(new LineFormat());
		txtElements = new ArrayList<TextElement>();
		txtElements.add(new TextElement("Saldo ", TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
		txtElements.add(new TextElement(TextType.FIELD_AMOUNT_SALDO, TextAlignment.RIGHT));
		lineFormats.add(new LineFormat(txtElements));
		setLineFormatsSaldo(lineFormats);

	}

}
