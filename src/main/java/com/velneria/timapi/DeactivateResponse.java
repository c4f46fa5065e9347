/*
 * Bundles the print data and counters of a deactivation into one immutable result. Either part may
 * be null.
 */
package com.velneria.timapi;

public class DeactivateResponse {
	private final PrintData printData;
	private final Counters counters;

	public DeactivateResponse(PrintData printData, Counters counters) {
		this.printData = printData;
		this.counters = counters;
	}

	public PrintData getPrintData() {
		return printData;
	}

	public Counters getCounters() {
		return counters;
	}

	/**
	 * A null part prints as null, since append(Object) uses String.valueOf.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getCanonicalName());
		sb.append("(");
		sb.append("printData=").append(printData);
		sb.append(" counters=").append(counters);
		sb.append(")");
		return sb.toString();
	}
}
