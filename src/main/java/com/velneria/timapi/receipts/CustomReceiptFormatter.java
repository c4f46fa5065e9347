/*
 * Builds one receipt text per recipient from a terminal's receipt items, using line templates set
 * on the formatter. formatReceipt splits the items by recipient and takes each recipient's print
 * width and flags from the terminal's print options. It then calls formatReceiptText, which writes
 * the configured header lines, the recipient's template lines, and the saldo templates when a
 * saldo amount is present. Each template line fills left, center and right fields from its text
 * elements, may be dropped by its condition, and is then padded to the print width. The template
 * lists and the empty-value placeholder are read during formatting, so set them before calling
 * formatReceipt.
 */
package com.velneria.timapi.receipts;

import com.velneria.timapi.ConfigData;
import com.velneria.timapi.PrintOption;
import com.velneria.timapi.Receipt;
import com.velneria.timapi.ReceiptItem;
import com.velneria.timapi.ReceiptItems;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.constants.PrintFlag;
import com.velneria.timapi.constants.ReceiptItemType;
import com.velneria.timapi.constants.ReceiptType;
import com.velneria.timapi.constants.Recipient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Uses templates to format the receipt text.
 */
public class CustomReceiptFormatter implements ReceiptFormatter {
	/**
	 * Template lines for the cardholder and merchant receipts; the saldo templates below are
	 * appended to either receipt whenever its items contain an AMOUNT_SALDO item.
	 */
	private List<LineFormat> lineFormatsCardholder = new ArrayList<LineFormat>();
	private List<LineFormat> lineFormatsMerchant = new ArrayList<LineFormat>();
	private List<LineFormat> lineFormatsSaldo = new ArrayList<LineFormat>();
	/**
	 * Placeholder that resolveField returns when an item is missing or has an empty value, so an
	 * unresolved field prints as "NA" by default.
	 */
	private String emptyValueString = "NA";

	/**
	 * @return the lineFormatsCardholder
	 */
	public List<LineFormat> getLineFormatsCardholder() {
		// Returns the live internal list, so a caller's changes to it affect later formatting.
		return lineFormatsCardholder;
	}

	/**
	 * @param lineFormatsCardholder the lineFormatsCardholder to set
	 */
	public void setLineFormatsCardholder(List<LineFormat> lineFormatsCardholder) {
		// Copies the elements into the existing list instead of keeping the argument, so later
		// changes to the argument do not reach the formatter. The argument must not be the list
		// returned by the getter: clear() runs first, so the loop would then see no elements.
		this.lineFormatsCardholder.clear();
		for( LineFormat lineFormat : lineFormatsCardholder ) {
			this.lineFormatsCardholder.add(lineFormat);
		}
	}

	/**
	 * @return the lineFormatsMerchant
	 */
	public List<LineFormat> getLineFormatsMerchant() {
		return lineFormatsMerchant;
	}

	/**
	 * @param lineFormatsMerchant the lineFormatsMerchant to set
	 */
	public void setLineFormatsMerchant(List<LineFormat> lineFormatsMerchant) {
		// Same copy-into-existing-list rule as the cardholder setter.
		this.lineFormatsMerchant.clear();
		for( LineFormat lineFormat : lineFormatsMerchant ) {
			this.lineFormatsMerchant.add(lineFormat);
		}
	}

	/**
	 * @return the lineFormatsSaldo
	 */
	public List<LineFormat> getLineFormatsSaldo() {
		return lineFormatsSaldo;
	}

	/**
	 * @param lineFormatsSaldo the lineFormatsSaldo to set
	 */
	public void setLineFormatsSaldo(List<LineFormat> lineFormatsSaldo) {
		// Same copy-into-existing-list rule as the cardholder setter.
		this.lineFormatsSaldo.clear();
		for( LineFormat lineFormat : lineFormatsSaldo ) {
			this.lineFormatsSaldo.add(lineFormat);
		}
	}
	
	/**
	 * @return the emptyValueString
	 */
	public String getEmptyValueString() {
		return emptyValueString;
	}

	/**
	 * @param emptyValueString the emptyValueString to set
	 */
	public void setEmptyValueString(String emptyValueString) {
		// With null, resolveField returns null for unresolved fields, and formatReceiptAddLine
		// then skips those elements instead of printing a placeholder.
		this.emptyValueString = emptyValueString;
	}

	/**
	 * Returns zero, one or two receipts, with the cardholder receipt first when both are present.
	 * Items are sorted into three groups by recipient; items whose recipient is none of
	 * CARDHOLDER, MERCHANT or BOTH are not used.
	 */
	public List<Receipt> formatReceipt(Terminal terminal, ReceiptItems receiptItems) {
		//1. Filter the receipt items so that they only contain the items of the desired recipient:
		List<ReceiptItem> riCardholder = filterRecipient(receiptItems, Recipient.CARDHOLDER);
		List<ReceiptItem> riMerchant = filterRecipient(receiptItems, Recipient.MERCHANT);
		List<ReceiptItem> riBoth = filterRecipient(receiptItems, Recipient.BOTH);
		ReceiptType receiptType = receiptItems.getReceiptType();
		
		//2. Create the receipt text:
		List<Receipt> result = new ArrayList<Receipt>();
		
		// Once any item is for BOTH, each recipient's receipt holds the BOTH items together with
		// that recipient's own items.
		if(riBoth.isEmpty()) {
			// Without BOTH items, a recipient with no items of its own gets no receipt at all.
			if(!riCardholder.isEmpty()) {
				StringBuilder text = new StringBuilder();
				// getPrintOption returns null when the terminal has no option for the recipient,
				// and getPrintWidth would then throw. A recipient's print option must therefore
				// exist before its receipt is built.
				formatReceiptText(text, terminal, getPrintOption(terminal,Recipient.CARDHOLDER).getPrintWidth(), getPrintOption(terminal,Recipient.CARDHOLDER).getPrintFlags(), riCardholder, receiptType, lineFormatsCardholder);
				String textString = text.toString();
				// The text is empty only when nothing was written: no header lines, and every
				// template line either missing or suppressed by its condition.
				if(!textString.isEmpty()) {
					result.add(new Receipt(Recipient.CARDHOLDER, textString));
				}
			}
			
			if(!riMerchant.isEmpty()) {
				StringBuilder text = new StringBuilder();
				formatReceiptText(text, terminal, getPrintOption(terminal,Recipient.MERCHANT).getPrintWidth(), getPrintOption(terminal,Recipient.MERCHANT).getPrintFlags(), riMerchant, receiptType, lineFormatsMerchant);
				String textString = text.toString();
				if(!textString.isEmpty()) {
					result.add(new Receipt(Recipient.MERCHANT, textString));
				}
			}
		} else {
			// Here both receipts are always built, even for a recipient with no items of its own.
			// BOTH items come first in each list, and resolveField takes the first match. So a
			// BOTH item wins over a recipient item of the same type.
			StringBuilder text = new StringBuilder();
			// The BOTH items plus each recipient's own items are formatted with that recipient's
			// templates and print options, so each recipient gets its own receipt.
			List<ReceiptItem> riBothCardholder = new ArrayList<ReceiptItem>(riBoth);
			riBothCardholder.addAll(riCardholder);
			List<ReceiptItem> riBothMerchant = new ArrayList<ReceiptItem>(riBoth);
			riBothMerchant.addAll(riMerchant);
			formatReceiptText(text, terminal, getPrintOption(terminal,Recipient.CARDHOLDER).getPrintWidth(), getPrintOption(terminal,Recipient.CARDHOLDER).getPrintFlags(), riBothCardholder, receiptType, lineFormatsCardholder);
			String textString = text.toString();
			if(!textString.isEmpty()) {
				result.add(new Receipt(Recipient.CARDHOLDER, textString));
			}
			
			StringBuilder text2 = new StringBuilder();
			formatReceiptText(text2, terminal, getPrintOption(terminal,Recipient.MERCHANT).getPrintWidth(), getPrintOption(terminal,Recipient.MERCHANT).getPrintFlags(), riBothMerchant, receiptType, lineFormatsMerchant);
			String textString2 = text2.toString();
			if(!textString2.isEmpty()) {
				result.add(new Receipt(Recipient.MERCHANT, textString2));
			}
		}
		
		return result;
	}
	
	/** Formats the receipt text using the given lineFormats.
	 */
	protected void formatReceiptText(StringBuilder sb, Terminal terminal, int printWidth, EnumSet<PrintFlag> printFlags, List<ReceiptItem> receiptItems, ReceiptType receiptType, List<LineFormat> lineFormats) {
		// Header lines are written only when the terminal has config data and the flags do not
		// contain SUPPRESS_HEADER. They are laid out left-aligned with space padding.
		ConfigData configData = terminal.getConfigData();
		if(configData != null) {
			if(!printFlags.contains(PrintFlag.SUPPRESS_HEADER)) {
				for(String text : configData.getReceiptHeader()) {
					formatReceiptAddLine(sb, printWidth, text, "", "", ' ');
				}
			}
		}
		
		// Each template writes one or more lines, or none if its condition suppresses it.
		for(LineFormat lineFormat : lineFormats) {
			formatReceiptAddLine(sb, terminal, printWidth, printFlags, lineFormat, receiptItems, receiptType);
		}
		
		// The saldo templates are appended after the recipient templates, and only when the item
		// list holds an AMOUNT_SALDO item.
		if(hasReceiptItemType(receiptItems, ReceiptItemType.AMOUNT_SALDO)) {
			for(LineFormat lineFormat : lineFormatsSaldo) {
				formatReceiptAddLine(sb, terminal, printWidth, printFlags, lineFormat, receiptItems, receiptType);
			}
		}
	}
	
	/**
	 * True as soon as any item has the given type, whatever its value.
	 */
	protected boolean hasReceiptItemType(List<ReceiptItem> receiptItems, ReceiptItemType receiptItemType) {
		for(ReceiptItem item : receiptItems ) {
			if(item.getReceiptItemType() == receiptItemType) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Keeps the original item order, which decides which item resolveField finds first.
	 */
	protected List<ReceiptItem> filterRecipient( ReceiptItems receiptItems, Recipient recipient ) {
		List<ReceiptItem> result = new ArrayList<ReceiptItem>();
		for( ReceiptItem receiptItem : receiptItems.getReceiptItem() ) {
			if( receiptItem.getRecipient() == recipient ) {
				result.add(receiptItem);
			}
		}
		return result;
	}
	
	/**
	 * Returns the first print option for the recipient, or null if none matches.
	 */
	protected PrintOption getPrintOption( Terminal terminal, Recipient recipient) {
		for( PrintOption printOption : terminal.getPrintOptions() ) {
			if( printOption.getRecipient() == recipient ) {
				return printOption;
			}
		}
		return null;
	}

	/**
	 * Resolves every element of the template into three alignment fields, then applies the
	 * template's condition, then prints the fields line by line. The hasValue flag is set by
	 * USER_ID, POS_ID and TRANSACTION_TYPE, and by any field with a non-empty value. TEXT elements
	 * never set it.
	 */
	protected void formatReceiptAddLine(StringBuilder sb, Terminal terminal, int printWidth, EnumSet<PrintFlag> printFlags, LineFormat lineFormat, List<ReceiptItem> receiptItems, ReceiptType receiptType) {
		DynamicBoolean hasValue = new DynamicBoolean(false);
		String fieldLeft = "";
		String fieldCenter = "";
		String fieldRight = "";
		for(TextElement element : lineFormat.getElements() ) {
			// A value left null means the element adds nothing to any field.
			String value = null;
			switch( element.getType() ) {
			case TEXT:
				value = element.getText();
				break;
				
			case USER_ID:
				// Concatenating with "" turns the user id into its string form.
				value = terminal.getUserId() + "";
				hasValue.value = true;
				break;
				
			case POS_ID:
				value = terminal.getPosId();
				hasValue.value = true;
				break;
				
			case TRANSACTION_TYPE:
				// A receipt type other than these three leaves the value null, so nothing prints,
				// yet hasValue is still set. A null receiptType makes the switch throw.
				switch( receiptType ) {
				case CREDIT:
					value = "Gutschrift";
					break;
				case PURCHASE:
					value = "Buchung";
					break;
				case REVERSAL:
					value = "Storno";
					break;
				}
				hasValue.value = true;
				break;
				
			case FIELD_ACC_PER:
				value = resolveField(receiptItems, ReceiptItemType.ACC_PER, hasValue);
				break;
			case FIELD_ACT_ID:
				value = resolveField(receiptItems, ReceiptItemType.ACT_ID, hasValue);
				break;
			case FIELD_ACQ_ID:
				value = resolveField(receiptItems, ReceiptItemType.ACQ_ID, hasValue);
				break;
			case FIELD_AID:
				value = resolveField(receiptItems, ReceiptItemType.AID, hasValue);
				break;
			case FIELD_AMOUNT:
				value = resolveField(receiptItems, ReceiptItemType.AMOUNT, hasValue);
				break;
			case FIELD_AMOUNT_DCC:
				value = resolveField(receiptItems, ReceiptItemType.AMOUNT_DCC, hasValue);
				break;
			case FIELD_AMOUNT_OTHER:
				value = resolveField(receiptItems, ReceiptItemType.AMOUNT_OTHER, hasValue);
				break;
			case FIELD_AMOUNT_SALDO:
				value = resolveField(receiptItems, ReceiptItemType.AMOUNT_SALDO, hasValue);
				break;
			case FIELD_AUTH_CODE:
				value = resolveField(receiptItems, ReceiptItemType.AUTH_CODE, hasValue);
				break;
			case FIELD_BRAND_NAME:
				value = resolveField(receiptItems, ReceiptItemType.BRAND_NAME, hasValue);
				break;
			case FIELD_CARD_EXPIRY_DATE:
				value = resolveField(receiptItems, ReceiptItemType.CARD_EXPIRY_DATE, hasValue);
				break;
			case FIELD_CARD_NUMBER_ENC:
				value = resolveField(receiptItems, ReceiptItemType.CARD_NUMBER_ENC, hasValue);
				break;
			case FIELD_CARD_NUMBER_PRINTABLE_CARDHOLDER:
				value = resolveField(receiptItems, ReceiptItemType.CARD_NUMBER_PRINTABLE_CARDHOLDER, hasValue);
				break;
			case FIELD_CARD_NUMBER_PRINTABLE_MERCHANT:
				value = resolveField(receiptItems, ReceiptItemType.CARD_NUMBER_PRINTABLE_MERCHANT, hasValue);
				break;
			case FIELD_CURRENCY:
				value = resolveField(receiptItems, ReceiptItemType.CURRENCY, hasValue);
				break;
			case FIELD_CURRENCY_DCC:
				value = resolveField(receiptItems, ReceiptItemType.CURRENCY_DCC, hasValue);
				break;
			case FIELD_DCC_DISCLAIMER:
				value = resolveField(receiptItems, ReceiptItemType.DCC_DISCLAIMER, hasValue);
				break;
			case FIELD_DISCLAIMER:
				value = resolveField(receiptItems, ReceiptItemType.DISCLAIMER, hasValue);
				break;
			case FIELD_EXPONENT:
				value = resolveField(receiptItems, ReceiptItemType.EXPONENT, hasValue);
				break;
			case FIELD_EXPONENT_DCC:
				value = resolveField(receiptItems, ReceiptItemType.EXPONENT_DCC, hasValue);
				break;
			case FIELD_MARKUP_DCC:
				value = resolveField(receiptItems, ReceiptItemType.MARKUP_DCC, hasValue);
				break;
			case FIELD_MARKUP_EXPONENT_DCC:
				value = resolveField(receiptItems, ReceiptItemType.MARKUP_EXPONENT_DCC, hasValue);
				break;
			case FIELD_POS_ENTRY_MODE:
				value = resolveField(receiptItems, ReceiptItemType.POS_ENTRY_MODE, hasValue);
				break;
			case FIELD_RATE_DCC:
				value = resolveField(receiptItems, ReceiptItemType.RATE_DCC, hasValue);
				break;
			case FIELD_RATE_EXPONENT_DCC:
				value = resolveField(receiptItems, ReceiptItemType.RATE_EXPONENT_DCC, hasValue);
				break;
			case FIELD_TIME_STAMP_DATE:
				value = resolveField(receiptItems, ReceiptItemType.TIME_STAMP_DATE, hasValue);
				break;
			case FIELD_TIME_STAMP_TIME:
				value = resolveField(receiptItems, ReceiptItemType.TIME_STAMP_TIME, hasValue);
				break;
			case FIELD_TRM_ID:
				value = resolveField(receiptItems, ReceiptItemType.TRM_ID, hasValue);
				break;
			case FIELD_TRX_REF_NUM:
				value = resolveField(receiptItems, ReceiptItemType.TRX_REF_NUM, hasValue);
				break;
			case FIELD_TRX_SEQ_CNT:
				value = resolveField(receiptItems, ReceiptItemType.TRX_SEQ_CNT, hasValue);
				break;
			case FIELD_ECR_SEQ_CNT:
				// FIELD_ECR_SEQ_CNT maps to the item type ECR_SEQ_COUNTER.
				value = resolveField(receiptItems, ReceiptItemType.ECR_SEQ_COUNTER, hasValue);
				break;
			case FIELD_NUMBER_OF_INSTALLMENTS:
				value = resolveField(receiptItems, ReceiptItemType.NUMBER_OF_INSTALLMENTS, hasValue);
				break;
			case FIELD_INSTALLMENT_DISCLAIMER:
				value = resolveField(receiptItems, ReceiptItemType.INSTALLMENT_DISCLAIMER, hasValue);
				break;
			case FIELD_TENDER_NAME:
				value = resolveField(receiptItems, ReceiptItemType.TENDER_NAME, hasValue);
				break;
				
			case FIELD_TENDER_OR_BRAND_NAME: 
				{
					// take tender_name if available, otherwise brand_name:
					DynamicBoolean hasValueTender = new DynamicBoolean(false);
					// A separate flag is used so that a missing tender name does not count as a
					// value. If tender is absent, the placeholder it returned is replaced by the
					// brand name. For example, with no TENDER_NAME item and BRAND_NAME "VISA",
					// this element prints "VISA".
					value = resolveField(receiptItems, ReceiptItemType.TENDER_NAME, hasValueTender);
					if(hasValueTender.value) {
						hasValue.value = true;
					} else {
						value = resolveField(receiptItems, ReceiptItemType.BRAND_NAME, hasValue);
					}
				}							
				break;
			}
			if( value == null) {
				continue;
			}
			
			// Elements with the same alignment are joined in template order, with no separator
			// between them.
			switch( element.getAlignment() ) {
			case LEFT:
				fieldLeft += value;
				break;
			case CENTER:
				fieldCenter += value;
				break;
			case RIGHT:
				fieldRight += value;
				break;
			}
		}
		
		//Check if we need to suppress the line due to the lineFormat condition:
		switch( lineFormat.condition ) {
		case NONE:
			// no condition to check -> it is not suppressed
			break;
		// Conditions are checked only after all elements are resolved, so HAS_VALUES sees the
		// final flag. A suppressed line adds nothing to the output, not even a newline.
		case ECR_INFO:
			if( printFlags.contains(PrintFlag.SUPPRESS_ECR_INFO) ) {
				return;
			}
			break;
		case EFT_INFO:
			if( printFlags.contains(PrintFlag.SUPPRESS_EFT_INFO) ) {
				return;
			}
			break;
		case SIGNATURE:
			if( printFlags.contains(PrintFlag.SUPPRESS_SIGNATURE) ) {
				return;
			}
			break;
		// Example: a line made of TEXT "Auth: " and FIELD_AUTH_CODE with no auth code item
		// resolves to "Auth: NA", but hasValue stays false, so the line is dropped.
		case HAS_VALUES:
			if( hasValue.value == false ) {
				return;
			}
			break;
		case INSTALLMENT:
			// The line is kept if a NUMBER_OF_INSTALLMENTS item exists, even when that item's
			// value is empty.
			if( !hasField(receiptItems, ReceiptItemType.NUMBER_OF_INSTALLMENTS)) {
				return;
			}
			break;
		}

		
		// Splitting on newlines lets a value spanning several lines print as several receipt
		// lines. An empty field splits into one empty string.
		List<String> leftLines = new ArrayList<String>(Arrays.asList(fieldLeft.split("\n")));
		List<String> centerLines = new ArrayList<String>(Arrays.asList(fieldCenter.split("\n")));
		List<String> rightLines = new ArrayList<String>(Arrays.asList(fieldRight.split("\n")));
		
		//Make sure to handle at least one line:
		int lines = Math.max(leftLines.size(), centerLines.size());
		lines = Math.max(lines, rightLines.size());
		lines = Math.max(lines, 1);
		
		// The shorter columns are padded with empty strings so each line index has all three
		// parts. For example, left "A\nB" with right "X" prints "A…X" and then "B" on its own
		// line.
		while( leftLines.size() < lines ) {
			leftLines.add("");
		}
		while( centerLines.size() < lines ) {
			centerLines.add("");
		}
		while( rightLines.size() < lines ) {
			rightLines.add("");
		}
		
		for( int i = 0; i < lines; ++i ) {
			formatReceiptAddLine(sb, printWidth, leftLines.get(i), centerLines.get(i), rightLines.get(i), lineFormat.getPadding());
		}
	}
	
	/**
	 * Looks only at the first item of the given type. An empty or null value, or no such item,
	 * yields the placeholder and leaves hasValue unchanged.
	 */
	protected String resolveField(List<ReceiptItem> receiptItems, ReceiptItemType receiptItemType, DynamicBoolean hasValue)
	{
		for( ReceiptItem item : receiptItems ) {
			if( item.getReceiptItemType() == receiptItemType ) {
				if( item.getValue() == null || item.getValue().isEmpty() ) {
					return emptyValueString;
				} else {
					hasValue.value = true;
					return item.getValue();
				}
			}
		}
		return emptyValueString;
	}
	
	/**
	 * Counts an item as present even when its value is empty.
	 */
	protected boolean hasField(List<ReceiptItem> receiptItems, ReceiptItemType receiptItemType ) {
		for( ReceiptItem item : receiptItems ) {
			if( item.getReceiptItemType() == receiptItemType ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Despite their names, lRight holds the length of left and lLeft the length of right. s0 is
	 * the gap between left and center, and s1 the gap between center and right. Each pair of
	 * non-empty neighbors first gets a one-character gap. When center is empty, s0 alone separates
	 * left from right.
	 */
	protected void formatReceiptAddLine(StringBuilder sb, int printWidth, String left, String center, String right, Character padding) {
		int lRight = left.length();
		int lCenter = center.length();
		int lLeft = right.length();
		int s0 = 0;
		int s1 = 0;
		
		if( lRight > 0 && lCenter > 0 ) {
			s0 = 1;
		}
		if( lCenter > 0 && lLeft > 0 ) {
			s1 = 1;
		}
		if( lRight > 0 && lCenter == 0 && lLeft > 0 ) {
			s0 = 1;
		}
		
		// distribute the remaining width between the two gaps
		int r = printWidth - lRight - lCenter - lLeft - s0 - s1;
		// Leftover width goes half (rounded down) to s0 and the rest to s1. Example: width 20,
		// left "Total", right "12.50": s0=1, r=9, so s0=5 and s1=5, giving 20 characters. A
		// center-only field is centered this way, and a right-only field ends up right-aligned.
		// When r is zero or less, only the one-character gaps are kept and the line may exceed the
		// width.
		if( r > 0 ) {
			int tmp = (r)/2;
			s0 += tmp;
			s1 += r - tmp;
		}
		
		// Wrapping happens only when left is the only non-empty field. Example: width 10 and a
		// 25-character left value give lines of 10, 10 and 5 characters, with no padding added.
		if( lRight > printWidth && lCenter == 0 && lLeft == 0) {
			//Only the field left has a value and it is longer than the available printWidth,
			// we put each substring that does not fit on the same line in it's own line:
			
			while( left.length() > printWidth ) { 
				String line = left.substring(0, printWidth);
				sb.append(line);
				sb.append('\n');
				left = left.substring(printWidth);
			}
			//The last part fits into one line:
			sb.append(left);
			sb.append('\n');
			
			return;
		}
		
		sb.append(left);
		if( s0 > 0 ) {
			// new char[s0] is zero-filled, and replacing '\0' gives a run of s0 padding
			// characters. A null padding would throw when unboxed.
			sb.append( new String( new char[s0]).replace('\0', padding) );
		   }
		sb.append(center);
		if( s1 > 0 ) {
			sb.append( new String( new char[s1]).replace('\0', padding) );
		   }
		sb.append(right);
		sb.append('\n');
	}

	/**
	 * Mutable holder that lets resolveField return the string while also telling the caller
	 * whether a real value was found.
	 */
	private class DynamicBoolean {
		public DynamicBoolean(boolean _value) {
			value = _value;
		}
		
		public boolean value;
	}
	
	/**
	 * TEXT prints the element's own text. USER_ID, POS_ID and TRANSACTION_TYPE come from the
	 * terminal or the receipt type. Each FIELD_ value is looked up among the receipt items.
	 */
	public enum TextType {
		TEXT,
		USER_ID,
		POS_ID,
		TRANSACTION_TYPE,
		
		FIELD_ACT_ID,
		FIELD_ACC_PER,
		FIELD_ACQ_ID,
		FIELD_AID,
		FIELD_AMOUNT,
		FIELD_AMOUNT_DCC,
		FIELD_AMOUNT_OTHER,
		FIELD_AUTH_CODE,
		FIELD_BRAND_NAME,
		FIELD_CURRENCY,
		FIELD_CURRENCY_DCC,
		FIELD_DCC_DISCLAIMER,
		FIELD_DISCLAIMER,
		FIELD_EXPONENT,
		FIELD_EXPONENT_DCC,
		FIELD_MARKUP_DCC,
		FIELD_MARKUP_EXPONENT_DCC,
		FIELD_CARD_NUMBER_PRINTABLE_MERCHANT,
		FIELD_CARD_NUMBER_PRINTABLE_CARDHOLDER,
		FIELD_RATE_DCC,
		FIELD_RATE_EXPONENT_DCC,
		FIELD_TIME_STAMP_DATE,
		FIELD_TIME_STAMP_TIME,
		FIELD_TRM_ID,
		FIELD_TRX_REF_NUM,
		FIELD_TRX_SEQ_CNT,
		FIELD_POS_ENTRY_MODE,
		FIELD_CARD_EXPIRY_DATE,
		FIELD_CARD_NUMBER_ENC,
		FIELD_AMOUNT_SALDO,
		FIELD_ECR_SEQ_CNT,
		FIELD_NUMBER_OF_INSTALLMENTS,
		FIELD_INSTALLMENT_DISCLAIMER,
		FIELD_TENDER_NAME,
		FIELD_TENDER_OR_BRAND_NAME
	}
	
	public enum TextAlignment {
		LEFT,
		RIGHT,
		CENTER
	}
	
	/**
	 * Immutable template element. The String constructor makes a TEXT element, and the TextType
	 * constructor uses an empty text, which only TEXT elements ever print.
	 */
	public static class TextElement {
		private final TextType type;
		private final TextAlignment alignment;
		private final String text;
		
		/**
		 * @return the type
		 */
		public TextType getType() {
			return type;
		}

		/**
		 * @return the alignment
		 */
		public TextAlignment getAlignment() {
			return alignment;
		}

		/**
		 * @return the text
		 */
		public String getText() {
			return text;
		}

		public TextElement( String text, TextAlignment alignment ) {
			type = TextType.TEXT;
			this.alignment = alignment;
			this.text = text;
		}
		
		public TextElement( TextType type, TextAlignment alignment )
		{
			this.type = type;
			this.alignment = alignment;
			this.text = "";
		}
	}
	
	/**
	 * Immutable template line. The list constructors keep an unmodifiable view, so later changes
	 * to the caller's list still show through. A line with no elements prints a full print-width
	 * run of its padding character; for example, padding '-' gives a separator rule.
	 */
	public static class LineFormat {
		private final List<TextElement> elements;
		private final Character padding;
		private final Condition condition;
		
		/**
		 * @return the elements
		 */
		public List<TextElement> getElements() {
			return elements;
		}

		/**
		 * @return the padding
		 */
		public Character getPadding() {
			return padding;
		}

		/** Creates a line with empty format.
		 */
		public LineFormat() {
			elements = new ArrayList<TextElement>();
			padding = ' ';
			condition = Condition.NONE;
		}
		
		public LineFormat( List<TextElement> elements ) {
			this.elements = Collections.unmodifiableList(elements);
			padding = ' ';
			condition = Condition.NONE;
		}
		
		public LineFormat( List<TextElement> elements, Character padding ) {
			this.elements = Collections.unmodifiableList(elements);
			this.padding = padding;
			condition = Condition.NONE;
		}
		
		public LineFormat( Condition condition ) {
			elements = new ArrayList<TextElement>();
			padding = ' ';
			this.condition = condition;
		}
		
		public LineFormat( Condition condition, List<TextElement> elements ) {
			this.elements = Collections.unmodifiableList(elements);
			padding = ' ';
			this.condition = condition;
		}
		
		public LineFormat( Condition condition, List<TextElement> elements, Character padding ) {
			this.elements = Collections.unmodifiableList(elements);
			this.padding = padding;
			this.condition = condition;
		}
	}
	
	/**
	 * NONE always prints. ECR_INFO, EFT_INFO and SIGNATURE are dropped by the matching SUPPRESS
	 * flag. HAS_VALUES needs a resolved value, and INSTALLMENT needs a NUMBER_OF_INSTALLMENTS
	 * item.
	 */
	public enum Condition {
		NONE,
		ECR_INFO,
		EFT_INFO,
		SIGNATURE,
		HAS_VALUES,
		INSTALLMENT
	}

}
