package com.velneria.timapi;

/**
 * The ReceiptRequestResponse class contains the response returned by the terminal application. This class is also returned by the P17 and P19 method calls.
 */
public class ReceiptRequestResponse
{
    private final PrintData printData;
        private final boolean hasMoreReceipts;

    /**
     * Creates a ReceiptRequestResponse object
     *
     * @param printData contains the response returned by the terminal application
     * @param hasMoreReceipts indicates if more receipts are available
     */
    public ReceiptRequestResponse(PrintData printData, boolean hasMoreReceipts)
    {
        // Both values are stored as given, and printData may be null.
        this.printData = printData;
        this.hasMoreReceipts = hasMoreReceipts;
    }

    /**
     * Gets the PrintData object containing the response returned by the terminal application.
     *
     * @return PrintData object
     */
    public PrintData getPrintData()
    {
        return printData;
    }

    /**
     * Get the information if more receipts are available.
     *
     * It is allowed for the caller to add additional time before calling P17/P19 with withCommit = true.
     * This may be useful to provide shop-assistant confirmation for un-supervised payment terminals.
     * @return true in case more receipts are available; false if P17/P19 (withCommit=true) has been already called.
     */
    public boolean hasMoreReceipts()
    {
        // The flag is fixed when the object is created. A later P17/P19 call does not update it;
        // only a new response reflects the new state.
        return hasMoreReceipts;
    }
}
