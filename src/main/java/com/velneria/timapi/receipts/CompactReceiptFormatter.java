/*
 * Defines a fixed receipt layout by filling the three line-format lists that the
 * CustomReceiptFormatter base class stores, one each for merchant, cardholder and saldo receipts.
 * Each receipt row is a LineFormat built from an ordered list of TextElement entries; each entry
 * is either literal text or a TextType field, with a LEFT or RIGHT alignment. An empty LineFormat
 * stands for a blank row. All of the work happens once, in the constructor, through the base-class
 * setters.
 */
package com.velneria.timapi.receipts;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds no fields or methods of its own, so the layout is set entirely at construction and nothing
 * here changes it later.
 */
public class CompactReceiptFormatter extends CustomReceiptFormatter {

    /**
     * Each section builds its rows in print order, then hands the finished list to one setter. The
     * constructor always creates a fresh ArrayList for lines and elements instead of clearing the
     * old one, so no list it has already passed on is touched again.
     */
    public CompactReceiptFormatter() {
        // Merchant receipt lines
        List<LineFormat> lines = new ArrayList<>();
        // line 1, empty line
        lines.add(new LineFormat());
        // line 2
        List<TextElement> elements = new ArrayList<>();
        // The label is LEFT and the three fields with their slash separators are RIGHT, so the
        // label and the values form separate groups within the row.
        elements.add(new TextElement("Att-/ECR-Id/-Seq:", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.USER_ID, TextAlignment.RIGHT));
        // The slash separators are literal TextElements that take the same RIGHT alignment as the
        // fields around them, so they stay in the same group as those fields.
        elements.add(new TextElement("/", TextAlignment.RIGHT));
        elements.add(new TextElement(TextType.POS_ID, TextAlignment.RIGHT));
        elements.add(new TextElement("/", TextAlignment.RIGHT));
        elements.add(new TextElement(TextType.FIELD_ECR_SEQ_CNT, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 3
        elements = new ArrayList<>();
        // Unlike the label two rows above, this label ends with a space that separates it from its
        // value.
        elements.add(new TextElement("EFT Ref-No: ", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 4, empty line
        lines.add(new LineFormat());
        // line 5
        elements = new ArrayList<>();
        elements.add(new TextElement(TextType.TRANSACTION_TYPE, TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_TENDER_OR_BRAND_NAME, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 6
        elements = new ArrayList<>();
        elements.add(new TextElement(TextType.FIELD_CARD_NUMBER_PRINTABLE_MERCHANT, TextAlignment.LEFT));
        // A one-space literal, aligned LEFT, keeps the card number apart from the entry-mode field
        // that follows it in the left-aligned group.
        elements.add(new TextElement(" ", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_POS_ENTRY_MODE, TextAlignment.LEFT));
        // The expiry label and value switch to RIGHT, so this row has a LEFT group of three
        // elements and a RIGHT group of two.
        elements.add(new TextElement("EXP: ", TextAlignment.RIGHT));
        elements.add(new TextElement(TextType.FIELD_CARD_EXPIRY_DATE, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 7, empty line
        lines.add(new LineFormat());
        // line 8
        elements = new ArrayList<>();
        elements.add(new TextElement(TextType.FIELD_TIME_STAMP_DATE, TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_TIME_STAMP_TIME, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 9
        elements = new ArrayList<>();
        elements.add(new TextElement("Trm-/Act-Id:", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_TRM_ID, TextAlignment.RIGHT));
        elements.add(new TextElement("/", TextAlignment.RIGHT));
        elements.add(new TextElement(TextType.FIELD_ACT_ID, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 10
        elements = new ArrayList<>();
        elements.add(new TextElement("AID: ", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_AID, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 11
        elements = new ArrayList<>();
        elements.add(new TextElement("Seq/Ref/Aut:", TextAlignment.LEFT));
        // FIELD_TRX_SEQ_CNT also appears in the EFT Ref-No row, so the merchant copy shows that
        // value twice.
        elements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
        elements.add(new TextElement("/", TextAlignment.RIGHT));
        elements.add(new TextElement(TextType.FIELD_TRX_REF_NUM, TextAlignment.RIGHT));
        elements.add(new TextElement("/", TextAlignment.RIGHT));
        elements.add(new TextElement(TextType.FIELD_AUTH_CODE, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 12
        elements = new ArrayList<>();
        elements.add(new TextElement("EPF: ", TextAlignment.LEFT));
        // This field appears only in the merchant layout; the cardholder list has no row that uses
        // it.
        elements.add(new TextElement(TextType.FIELD_CARD_NUMBER_ENC, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 13, empty line
        lines.add(new LineFormat());
        // line 14
        elements = new ArrayList<>();
        elements.add(new TextElement("Total-EFT ", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        // The currency is LEFT next to the label, and the amount is the only RIGHT element in the
        // row.
        elements.add(new TextElement(TextType.FIELD_AMOUNT, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 15-16, 2 empty lines
        lines.add(new LineFormat());
        // The two trailing blank rows bring the merchant list to 16 entries: 11 rows with content
        // and 5 empty ones.
        lines.add(new LineFormat());

        // From this point, lines is reassigned to a new list, so the list passed here is no longer
        // referenced by this constructor.
        this.setLineFormatsMerchant(lines);

        // Cardholder receipt lines
        lines = new ArrayList<>();
        // line 1, empty line
        lines.add(new LineFormat());
        // line 2
        elements = new ArrayList<>();
        // The first three rows match the merchant layout element for element. A change to either
        // copy has to be repeated by hand to keep the two receipts in line.
        elements.add(new TextElement("Att-/ECR-Id/-Seq:", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.USER_ID, TextAlignment.RIGHT));
        elements.add(new TextElement("/", TextAlignment.RIGHT));
        elements.add(new TextElement(TextType.POS_ID, TextAlignment.RIGHT));
        elements.add(new TextElement("/", TextAlignment.RIGHT));
        elements.add(new TextElement(TextType.FIELD_ECR_SEQ_CNT, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 3
        elements = new ArrayList<>();
        elements.add(new TextElement("EFT Ref-No: ", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 4, empty line
        lines.add(new LineFormat());
        // line 5
        elements = new ArrayList<>();
        elements.add(new TextElement(TextType.TRANSACTION_TYPE, TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_TENDER_OR_BRAND_NAME, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 6
        elements = new ArrayList<>();
        // The card row uses the CARDHOLDER variant of the printable card number and leaves out the
        // entry mode and expiry that the merchant row carries.
        elements.add(new TextElement(TextType.FIELD_CARD_NUMBER_PRINTABLE_CARDHOLDER, TextAlignment.LEFT));
        lines.add(new LineFormat(elements));
        // line 7, empty line
        lines.add(new LineFormat());
        // line 8
        elements = new ArrayList<>();
        elements.add(new TextElement(TextType.FIELD_TIME_STAMP_DATE, TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_TIME_STAMP_TIME, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 9
        elements = new ArrayList<>();
        // This row drops the FIELD_ACT_ID part of the merchant row, so its label text differs from
        // the merchant label.
        elements.add(new TextElement("Trm-Id: ", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_TRM_ID, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 10
        elements = new ArrayList<>();
        // This row leaves out FIELD_TRX_REF_NUM, so it holds two values and one separator, against
        // three values and two separators in the merchant row.
        elements.add(new TextElement("Seq/Aut:", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
        elements.add(new TextElement("/", TextAlignment.RIGHT));
        elements.add(new TextElement(TextType.FIELD_AUTH_CODE, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 11, empty line
        lines.add(new LineFormat());
        // line 12
        elements = new ArrayList<>();
        elements.add(new TextElement("Total-EFT ", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_AMOUNT, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // line 13-14, 2 empty lines
        lines.add(new LineFormat());
        lines.add(new LineFormat());

        // The cardholder list ends with 14 entries: 9 rows with content and 5 blank rows.
        this.setLineFormatsCardholder(lines);

        // Saldo receipt lines
        lines = new ArrayList<>();
        // line 1, empty line
        lines.add(new LineFormat());
        // line 2
        elements = new ArrayList<>();
        // The saldo row uses FIELD_AMOUNT_SALDO instead of FIELD_AMOUNT, with the same label,
        // currency and amount pattern as the Total-EFT rows.
        elements.add(new TextElement("Saldo ", TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        elements.add(new TextElement(TextType.FIELD_AMOUNT_SALDO, TextAlignment.RIGHT));
        lines.add(new LineFormat(elements));
        // The saldo list has just two entries, one blank row and the balance row, and no trailing
        // blank rows, unlike the other two layouts.
        this.setLineFormatsSaldo(lines);
    }

}
