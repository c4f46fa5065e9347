/*
 * Holds an amount value and a currency code as strings and maps them to and from a JsonNode named
 * "PayerAmount". Both children are treated as always present rather than optional.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class PayerAmount extends SaferpayContainer {
	// --- Fields ---
	private String						m_Value					= null;
	private String						m_CurrencyCode			= null;

	// --- Constructor ---
	public PayerAmount ( ) {
		super( );
	}

	// --- Copy Constructor ---
	public PayerAmount ( PayerAmount element ) {
		super( element );
		this.m_Value = element.m_Value;
		this.m_CurrencyCode = element.m_CurrencyCode;
	}

	// --- Constructor from JsonNode ---
	public PayerAmount ( JsonNode node ) {
		super( );
		// Both children are read with no presence check, so the incoming node is expected to carry
		// Value and CurrencyCode. The value stays a string and is not parsed as a number.
		this.m_Value = (String)jsonGetChild( node, "Value" ).getValue( );
		this.m_CurrencyCode = (String)jsonGetChild( node, "CurrencyCode" ).getValue( );
	}

	// --- Getter ---
	public String getValue ( ) {
		return this.m_Value;
	}

	public String getCurrencyCode ( ) {
		return this.m_CurrencyCode;
	}

	// --- Setter ---
	public void setValue ( String value ) {
		this.m_Value = value;
	}

	public void setCurrencyCode ( String currencyCode ) {
		this.m_CurrencyCode = currencyCode;
	}

	// --- toJsonNode ---
	@Override
	public JsonNode toJsonNode ( ) {
		JsonNode node = new JsonNode( "PayerAmount" );
		// Both fields are added even when null, since no null check is made here.
		jsonAddChild( node, "Value", this.m_Value );
		jsonAddChild( node, "CurrencyCode", this.m_CurrencyCode );
		return node;
	}
}
