/*
 * Holds a quantity as an integer together with a separate exponent and a quantity type string; all
 * three are fixed at construction and returned unchanged.
 */
package com.velneria.timapi;

/**
 * TimItem quantity and quantity unit
 */
public class ItemQuantity {

	private final int quantity;
	private final int exponent;
	private final String quantityType;
	
	public ItemQuantity(int quantity, int exponent, String quantityType)
	{
		this.quantity = quantity;
		this.exponent = exponent;
		this.quantityType = quantityType;
	}
	
	public int getQuantity()
	{
		return quantity;
	}

	public int getExponent()
	{
		return exponent;
	}

	public String getQuantityType()
	{
		return quantityType;
	}

}
