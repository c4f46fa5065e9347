/*
 * Holds immutable counter figures for one brand: name, payment protocol, acqId, three counts and a
 * list of Total values, all set once in the constructor. toString joins every field into one line
 * of text for logging.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.PaymentProtocol;

import java.util.Collections;
import java.util.List;

public class Counter {
	private final String brandName;
	private final PaymentProtocol paymentProtocol;
	private final int acqId;
	private final int count;
	private final int countDcc;
	private final int countForeign;
	private final List<Total> totals;

	public Counter(String brandName, PaymentProtocol paymentProtocol,
			int acqId, int count, int countDcc, int countForeign,
			List<Total> totals) {

		this.brandName = brandName;
		this.paymentProtocol = paymentProtocol;
		this.acqId = acqId;
		this.count = count;
		this.countDcc = countDcc;
		this.countForeign = countForeign;
		// Wraps the caller's list in an unmodifiable view rather than copying it. This object
		// cannot change the list, but later changes the caller makes still show through. A null
		// list throws NullPointerException.
		this.totals = Collections.unmodifiableList(totals);
	}

	public String getBrandName() {
		return brandName;
	}

	public PaymentProtocol getPaymentProtocol() {
		return paymentProtocol;
	}

	public int getAcqId() {
		return acqId;
	}

	public int getCount() {
		return count;
	}

	public int getCountDcc() {
		return countDcc;
	}

	public int getCountForeign() {
		return countForeign;
	}

	/**
	 * @return Unmodifiable List of Total
	 */
	public List<Total> getTotals() {
		return totals;
	}

	/**
	 * Gives a form like "com.velneria.timapi.Counter(brandName='X' ... count=3 countDcc=1 ...)". The
	 * totals part relies on each Total's own toString.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// getCanonicalName returns null for an anonymous subclass, and the text then starts with
		// null.
		sb.append(this.getClass().getCanonicalName());
		sb.append("(");
		sb.append("brandName='").append(brandName).append('\'');
		sb.append(" paymentProtocol=").append(paymentProtocol);
		sb.append(" acqId=").append(acqId);
		sb.append(" count=").append(count);
		sb.append(" countDcc=").append(countDcc);
		sb.append(" countForeign=").append(countForeign);
		// An empty totals list prints as [], since the constructor never lets the list be null.
		sb.append(" totals=").append(totals);
		sb.append(")");
		return sb.toString();
	}
}
