package com.velneria.timapi;

import com.velneria.timapi.constants.ReceiptType;

import java.util.Collections;
import java.util.List;

/**
 * Contains receipt item information supplied with a print response message.
 */
public class ReceiptItems
{
    private final ReceiptType receiptType;
    private final List<ReceiptItem> receiptItem;

    /**
     * Creates an ReceiptItems object.
     *
     * @param receiptType ReceiptType enumeration
     * @param receiptItem list of ReceiptItem objects
     */
    public ReceiptItems(ReceiptType receiptType, List<ReceiptItem> receiptItem)
    {
        // The list must be non-null. It is wrapped as a read-only view, not copied, so changes the
        // caller makes to it later still show through getReceiptItem.
        this.receiptType = receiptType;
        this.receiptItem = Collections.unmodifiableList(receiptItem);
    }

    /**
     * Gets the receipt type.
     *
     * @return ReceiptType enumeration
     */
    public ReceiptType getReceiptType()
    {
        return receiptType;
    }

    /**
     * Gets the list of ReceiptItem objects.
     * Note: the returned list is an unmodifiable view.
     *
     * @return list of ReceiptItem objects
     */
    public List<ReceiptItem> getReceiptItem()
    {
        return receiptItem;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName());
        sb.append("(");
        sb.append("receiptType=").append(receiptType);
        sb.append(" receiptItem=").append(receiptItem);
        sb.append(")");
        return sb.toString();
    }
}
