/*
 * Immutable pair of a Currency and its CurrencyType, with a toString for logging.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.Currency;
import com.velneria.timapi.constants.CurrencyType;

/**
 * Pairs a currency with its currency type.
 */
public class CurrencyItem {
	
	/**
	 * The currency.
	 */
	private final Currency _currency;
	
	/**
	 * The currency type.
	 */
	private final CurrencyType _type;
	
	/**
	 * Constructor.
	 */
	public CurrencyItem(Currency currency, CurrencyType type) {
		super();

		this._currency = currency;
		this._type = type;
	}

	/**
	 * The currency.
	 * @return Currency
	 */
	public Currency getCurrency() {
		return _currency;
	}

	public CurrencyType getType() {
		return _type;
	}
	
	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getCanonicalName());
		sb.append("(");
		// append(Object) goes through String.valueOf, so a null currency or type prints as null
		// instead of throwing.
		sb.append("currency=").append(this._currency);
		sb.append(" type=").append(this._type);
		sb.append(")");
		return sb.toString();
	}
}
