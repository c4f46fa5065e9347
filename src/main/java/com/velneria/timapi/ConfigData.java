package com.velneria.timapi;

import java.util.Collections;
import java.util.List;

/**
 * Holds configuration information.
 */
public class ConfigData {
	private final List<String> receiptHeader;
	private final String language;

	/**
	 * Constructor for ConfigData.
	 * @param receiptHeaderLines Header lines that may be printed on receipts.
	 * @param language Language stored in the terminal.
	 */
	public ConfigData(List<String> receiptHeaderLines, String language) {
		// Wraps the given list rather than copying it, so later changes by the caller show
		// through. A null list throws here.
		this.receiptHeader = Collections.unmodifiableList(receiptHeaderLines);
		this.language = language;
	}

	public List<String> getReceiptHeader() {
		return receiptHeader;
	}

	public String getLanguage() {
		return language;
	}
}
