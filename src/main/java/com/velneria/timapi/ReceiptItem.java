package com.velneria.timapi;

import com.velneria.timapi.constants.ReceiptItemType;
import com.velneria.timapi.constants.Recipient;

/**
 * A receipt item containing dynamic information supplied with a print response message.
 */
public class ReceiptItem
{
    /**
     * All fields are final and have no setters, so an item never changes after construction.
     */
    private final ReceiptItemType receiptItemType;
    private final Recipient recipient;
    private final String value;

    /**
     * Creates an ReceiptItem object
     *
     * @param receiptItemType dynamic information type
     * @param recipient replacement is valid for a certain type of receipt
     * @param value dynamic information
     */
    public ReceiptItem(ReceiptItemType receiptItemType, Recipient recipient, String value)
    {
        // No argument is validated, so any of the three may be null.
        this.receiptItemType = receiptItemType;
        this.recipient = recipient;
        this.value = value;
    }

    /**
     * Gets the dynamic information type.
     *
     * @return ReceiptItemType enumeration
     */
    public ReceiptItemType getReceiptItemType()
    {
        return receiptItemType;
    }

    /**
     * The replacement is valid for a certain type of receipt. For a description of the additional information, see Recipient
     *
     * @return Recipient enumeration
     */
    public Recipient getRecipient()
    {
        return recipient;
    }

    /**
     * Gets the replacement value used to replace the replacement text in the receipt texts.
     *
     * @return replacement value used to replace the replacement text in the receipt texts
     */
    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        // For type T, recipient R and value "abc" this yields the class name followed by
        // (receiptItemType=T recipient=R value='abc').
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName());
        sb.append("(");
        sb.append("receiptItemType=").append(receiptItemType);
        sb.append(" recipient=").append(recipient);
        sb.append(" value='").append(value).append('\'');
        sb.append(")");
        return sb.toString();
    }
}
