/*
 * Holds loyalty data read from a card: a value byte array, an info type string, a function type
 * and a loyalty number byte array. All references are fixed at construction through a full
 * constructor, a two-argument form or a copy constructor.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.LoyaltyFunctionType;

/**
 * Loyalty information for the received loyalty card.
 */
public class LoyaltyInformation {

	private final byte[] value;
	private final String loyaltyInfoType;
	private final LoyaltyFunctionType loyaltyFunctionType;
	private final byte[] loyaltyNumber;
	
	public LoyaltyInformation(byte[] value, String loyaltyInfoType, LoyaltyFunctionType loyaltyFunctionType, byte[] loyaltyNumber)
	{
		this.value = value;
		this.loyaltyInfoType = loyaltyInfoType;
		this.loyaltyFunctionType = loyaltyFunctionType;
		this.loyaltyNumber = loyaltyNumber;
	}

	/**
	 * The short form leaves the function type null and sets the loyalty number to a new empty
	 * array, so the loyalty number is not null for objects built here.
	 */
	public LoyaltyInformation(byte[] value, String loyaltyInfoType)
	{
		this.value = value;
		this.loyaltyInfoType = loyaltyInfoType;
		this.loyaltyFunctionType = null;
		this.loyaltyNumber = new byte[0];
	}
	
	/**
	 * Both arrays are shared with li rather than copied, so writing into an array through one
	 * instance changes what the other returns.
	 */
	public LoyaltyInformation(LoyaltyInformation li) {
		this.value = li.value;
		this.loyaltyInfoType = li.loyaltyInfoType;
		this.loyaltyFunctionType = li.loyaltyFunctionType;
		this.loyaltyNumber = li.loyaltyNumber;
	}
	
	/**
	 * The stored array itself is returned, not a copy, so a caller that modifies it changes this
	 * object's contents.
	 */
	public byte[] getValue()
	{
		return value;
	}

	public String getLoyaltyInfoType()
	{
		return loyaltyInfoType;
	}
	
	public LoyaltyFunctionType getLoyaltyFunctionType()
	{
		return loyaltyFunctionType;
	}

	public byte[] getLoyaltyNumber()
	{
		return loyaltyNumber;
	}
	
}
