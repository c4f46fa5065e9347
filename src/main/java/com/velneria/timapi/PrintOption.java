package com.velneria.timapi;

import com.velneria.timapi.constants.PrintFlag;
import com.velneria.timapi.constants.PrintFormat;
import com.velneria.timapi.constants.Recipient;

import java.util.EnumSet;

/**
 * The PrintOption class contains information about printing receipts.
 */
public class PrintOption
{
    private final Recipient recipient;
    private final PrintFormat printFormat;
    /**
     * The print width is stored without a range check, so zero or negative values are accepted.
     */
    private final int printWidth;
    private final EnumSet<PrintFlag> printFlags;

    /**
     * Creates a PrintOption object.
     *
     * @param recipient Recipient enumeration
     * @param printFormat printFormat to be used for printing receipts
     * @param printWidth Width (number of characters) to be used for printing receipts
     * @param printFlags printFlags flags for printing receipts
     */
    public PrintOption(Recipient recipient, PrintFormat printFormat, int printWidth, EnumSet<PrintFlag> printFlags)
    {
        this.recipient = recipient;
        this.printFormat = printFormat;
        this.printWidth = printWidth;
        // EnumSet.copyOf takes a snapshot, so later changes to the caller's set do not reach this
        // object. It throws on null, while an empty EnumSet copies fine.
        this.printFlags = EnumSet.copyOf(printFlags);
    }

    /**
     * Gets the recipient.
     *
     * @return Recipient
     */
    public Recipient getRecipient()
    {
        return recipient;
    }

    /**
     * Gets the print format.
     *
     * @return PrintFormat
     */
    public PrintFormat getPrintFormat()
    {
        return printFormat;
    }

    /**
     * Gets print width.
     *
     * @return int representing print width
     */
    public int getPrintWidth()
    {
        return printWidth;
    }

    /**
     * Gets print printFlags.
     *
     * @return EnumSet of type PrintFlag containing print printFlags
     */
    public EnumSet<PrintFlag> getPrintFlags()
    {
        // This is the internal set itself, so a caller who modifies it changes this option's
        // flags.
        return printFlags;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName());
        sb.append("(");
        sb.append("recipient=").append(recipient);
        sb.append(" printFormat=").append(printFormat);
        sb.append(" printWidth=").append(printWidth);
        sb.append(" printFlags=").append(printFlags);
        sb.append(")");
        return sb.toString();
    }
}
