package com.velneria.timapi;

import com.velneria.timapi.constants.Currency;

/**
 * Class holding the information of a loyalty discount.
 */
public class LoyaltyDiscount extends Amount {
	/** 
	 * Description of the loyalty discount.
	 */
	private String discountDescription;
		
	/**
	 * Creates a new loyalty discount object.
	 * 
	 * @param amount The discount amount, without decimal digits.
	 * @param currency The currency.
	 * @param discountDescription The description of the loyalty discount.
	 */
	public LoyaltyDiscount(int amount, Currency currency, String discountDescription) {
		// The overloads only pass amount, currency and exponent on to the matching Amount
		// constructor; how the int, long and double forms are scaled, and the default exponent,
		// depend on Amount.
		super(amount, currency);
		this.discountDescription = discountDescription;
	}
	
	/**
	 * Creates a new loyalty discount object.
	 * 
	 * @param amount The discount amount.
	 * @param currency The currency.
	 * @param exponent The amount exponent.
	 * @param discountDescription The description of the loyalty discount.
	 */
	public LoyaltyDiscount(int amount, Currency currency, int exponent, String discountDescription) {
		super(amount, currency, exponent);
		this.discountDescription = discountDescription;
	}
	
	/**
	 * Creates a new loyalty discount object.
	 * 
	 * @param amount The discount amount, without decimal digits.
	 * @param currency The currency.
	 * @param discountDescription The discount description as defined by the loyalty card issuer.
	 */
	public LoyaltyDiscount(long amount, Currency currency, String discountDescription) {
		super(amount, currency);
		this.discountDescription = discountDescription;
	}
	
	/**
	 * Creates a new loyalty discount object.
	 * 
	 * @param amount The discount amount.
	 * @param currency The loyalty discount currency.
	 * @param exponent The amount exponent.
	 * @param discountDescription The discount description as defined by the loyalty card issuer.
	 */
	public LoyaltyDiscount(long amount, Currency currency, int exponent, String discountDescription) {
		super(amount, currency, exponent);
		this.discountDescription = discountDescription;
	}
	
	/**
	 * Creates a new loyalty discount object.
	 * 
	 * @param amount The discount amount.
	 * @param currency The loyalty discount currency.
	 * @param discountDescription The discount description as defined by the loyalty card issuer.
	 */
	public LoyaltyDiscount(double amount, Currency currency, String discountDescription) {
		super(amount, currency);
		this.discountDescription = discountDescription;
	}
	
	/**
	 * Creates a new loyalty discount object.
	 * 
	 * @param amount The discount amount.
	 * @param currency The loyalty discount currency.
	 * @param exponent The amount exponent.
	 * @param discountDescription The discount description as defined by the loyalty card issuer.
	 */
	public LoyaltyDiscount(double amount, Currency currency, int exponent, String discountDescription) {
		super(amount, currency, exponent);
		this.discountDescription = discountDescription;
	}

	/**
	 * Returns the loyalty discount description.
	 * @return the discountDescription
	 */
	public String getdiscountDescription() {
		return this.discountDescription;
	}

	/**
	 * Sets the loyalty discount description. 
	 * @param discountDescription the discountDescription to set
	 */
	public void setdiscountDescription(String discountDescription) {
		this.discountDescription = discountDescription;
	}
	
	/**
	 * Shows the values through the Amount getters, so any scaling done by Amount is what is
	 * printed.
	 */
	@Override
	public String toString() 
	{
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(this.getClass().getCanonicalName());
		sBuilder.append("(");
		sBuilder.append("amount=").append(getAmount());
		sBuilder.append(" currency=").append(getCurrency());
		sBuilder.append(" exponent=").append(getExponent());
		sBuilder.append(" discountDescription=").append(discountDescription);
		sBuilder.append(")");
	
		return sBuilder.toString();
	}
}
