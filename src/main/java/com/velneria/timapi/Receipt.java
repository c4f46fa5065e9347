package com.velneria.timapi;

import com.velneria.timapi.constants.Recipient;

/**
 * Contains one complete receipt and additional information.
 */
public class Receipt
{
    private final Recipient recipient;
    private final String value;

    /**
     * Both values are stored unchecked. A null value prints as 'null' in toString.
     */
    public Receipt(Recipient recipient, String value)
    {
        this.recipient = recipient;
        this.value = value;
    }

    /**
     * Gets the additional information about the recipient of the printed receipts.
     *
     * @return Recipient enumeration
     */
    public Recipient getRecipient()
    {
        return recipient;
    }

    /**
     * Gets the printable representation of a receipt in text format.
     *
     * @return printable representation of a receipt in text format
     */
    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName());
        sb.append("(");
        sb.append("recipient=").append(recipient);
        sb.append(" value='").append(value).append('\'');
        sb.append(")");
        return sb.toString();
    }
}
