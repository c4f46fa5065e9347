package com.velneria.timapi;

import java.util.Collections;
import java.util.List;

/**
 * The PrintData class contains the PrintRecipe data as receipts and receipt items.
 */
public class PrintData
{
    private final List<Receipt> receipts;
    private final List<ReceiptItems> receiptItems;

    /**
     * Both lists must be non-null, because Collections.unmodifiableList throws
     * NullPointerException on null.
     */
    public PrintData(List<Receipt> receipts, List<ReceiptItems> receiptItems)
    {
        // These are read-only views, not copies, so later changes the caller makes to the passed
        // lists still show through the getters.
        this.receipts = Collections.unmodifiableList(receipts);
        this.receiptItems = Collections.unmodifiableList(receiptItems);
    }

    /**
     * Gets the list of Receipt objects.
     * Note: the returned list is an unmodifiable view.
     *
     * @return the list of Receipt
     */
    public List<Receipt> getReceipts()
    {
        return receipts;
    }

    /**
     * Gets the list of ReceiptItems objects.
     * Note: the returned list is an unmodifiable view.
     *
     * @return the list of ReceiptItems
     */
    public List<ReceiptItems> getReceiptItems()
    {
        return receiptItems;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName());
        sb.append("(");
        sb.append("receipts=").append(receipts);
        sb.append(" receiptItems=").append(receiptItems);
        sb.append(")");
        return sb.toString();
    }
}
