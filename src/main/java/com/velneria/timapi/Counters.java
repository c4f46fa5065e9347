/*
 * Groups the Counter entries of one counter result with their counter type and sequence number,
 * all fixed in the constructor.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.CounterType;

import java.util.Collections;
import java.util.List;

public class Counters {
	private final CounterType counterType;
	private final int seqCounter;
	private final List<Counter> counters;

	public Counters(CounterType counterType, int seqCounter,
			List<Counter> counters) {

		this.counterType = counterType;
		this.seqCounter = seqCounter;
		// Wraps the caller's list the same way as Counter does, so a null list throws
		// NullPointerException.
		this.counters = Collections.unmodifiableList(counters);
	}

	public CounterType getCounterType() {
		return counterType;
	}

	public int getSeqCounter() {
		return seqCounter;
	}

	/**
	 * @return Unmodifiable List of Counter
	 */
	public List<Counter> getCounters() {
		return counters;
	}

	/**
	 * Each Counter appears through the list's toString, e.g.
	 * "counters=[com.velneria.timapi.Counter(...)]".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getCanonicalName());
		sb.append("(");
		sb.append("counterType=").append(counterType);
		sb.append(" seqCounter=").append(seqCounter);
		// Each Counter adds its own nested text. With two entries, this prints its own prefix
		// followed by two Counter(...) blocks.
		sb.append(" counters=").append(counters);
		sb.append(")");
		return sb.toString();
	}
}
