package com.velneria.timapi;

/**
 * The ReconciliationResponse class contains the response returned by the terminal application.
 * This object is returned by the following method calls:
 * <br/>- P01
 * <br/>- P02
 * <br/>- P12
 * <br/>- P13
 */
public class ReconciliationResponse {
    private final Counters counters;
    private final PrintData printData;

    /**
     * Creates a ReconciliationResponse object.
     *
     * @param counters contains the transaction counter values
     * @param printData contains all the receipts and receipt items
     */
    public ReconciliationResponse(Counters counters, PrintData printData) {
        // Both values are stored as given without checks, so either may be null.
        this.counters = counters;
        this.printData = printData;
    }

    /**
     * Gets the Counters object containing the transaction counter values.
     *
     * @return Counters object
     */
    public Counters getCounters() {
        return counters;
    }

    /**
     * Gets the PrintData object containing all the receipts and receipt items.
     *
     * @return PrintData object
     */
    public PrintData getPrintData() {
        return printData;
    }
}
