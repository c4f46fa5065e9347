/*
 * Pairs receipt print data with a sequence counter in final fields. The constructor stores both as
 * given, with no checks, and the getters and toString only read them back.
 */
package com.velneria.timapi;

public class ActivateResponse {

    private final PrintData printData;
    private final int actSeqCounter;

    public ActivateResponse(PrintData printData, int actSeqCounter) {
        this.printData = printData;
        this.actSeqCounter = actSeqCounter;
    }

    public PrintData getPrintData() {
        return printData;
    }

    public int getActSeqCounter() {
        return actSeqCounter;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getCanonicalName()).append("(");
        sb.append("printData=").append(this.printData);
        sb.append(" actSeqCounter=").append(this.actSeqCounter);
        sb.append(")");
        return sb.toString();
    }
}
