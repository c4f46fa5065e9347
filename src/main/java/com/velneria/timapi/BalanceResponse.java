/*
 * Holds print data, counters and a list of TimException values in final fields, with toString
 * printing all three.
 */
package com.velneria.timapi;

import java.util.Collections;
import java.util.List;

public class BalanceResponse {

    private final PrintData printData;
    private final Counters counters;
    private final List<TimException> partialExceptions;

    public BalanceResponse(PrintData printData, Counters counters, List<TimException> partialExceptions) {
        this.printData = printData;
        this.counters = counters;
        // Wraps the caller's list in a read-only view, so callers of getPartialExceptions cannot
        // add or remove entries. Changes later made to the original list still show through, and a
        // null list stays null rather than becoming empty.
        this.partialExceptions = partialExceptions!=null ? Collections.unmodifiableList(partialExceptions) : null;
    }

    public PrintData getPrintData() {
        return printData;
    }

    public Counters getCounters() {
        return counters;
    }

    public List<TimException> getPartialExceptions() {
        return partialExceptions;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getCanonicalName()).append("(");
        sb.append("printData=").append(this.printData);
        sb.append(" counters=").append(this.counters);
        sb.append(" partialExceptions=").append(this.partialExceptions);
        sb.append(")");
        return sb.toString();
    }
}
