/*
 * Describes a refund as a required Amount plus an optional order id and description, converted to
 * and from a JsonNode named "Refund". These fields are handled the same way as the first three
 * fields of Payment. Amount is read and written without checks, while the two strings are handled
 * only when present or non-null. The copy constructor gives the copy its own Amount.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Refund extends SaferpayContainer {
	// --- Fields ---
	private Amount						m_Amount				= null;
	private String						m_OrderId				= null;
	private String						m_Description			= null;

	// --- Constructor ---
	public Refund ( ) {
		super( );
	}

	// --- Copy Constructor ---
	public Refund ( Refund element ) {
		super( element );
		this.m_Amount = element.m_Amount != null ? new Amount( element.m_Amount ) : null;
		this.m_OrderId = element.m_OrderId;
		this.m_Description = element.m_Description;
	}

	// --- Constructor from JsonNode ---
	public Refund ( JsonNode node ) {
		super( );
		// Amount is parsed without a presence check, so the node must carry it.
		this.m_Amount = new Amount( jsonGetChild( node, "Amount" ) );
		if( jsonHasChild( node, "OrderId" ) )
			this.m_OrderId = (String)jsonGetChild( node, "OrderId" ).getValue( );
		if( jsonHasChild( node, "Description" ) )
			this.m_Description = (String)jsonGetChild( node, "Description" ).getValue( );
	}

	// --- Getter ---
	public Amount getAmount ( ) {
		return this.m_Amount;
	}

	public String getOrderId ( ) {
		return this.m_OrderId;
	}

	public String getDescription ( ) {
		return this.m_Description;
	}

	// --- Setter ---
	public void setAmount ( Amount amount ) {
		this.m_Amount = amount;
	}

	public void setOrderId ( String orderId ) {
		this.m_OrderId = orderId;
	}

	public void setDescription ( String description ) {
		this.m_Description = description;
	}

	// --- toJsonNode ---
	@Override
	public JsonNode toJsonNode ( ) {
		JsonNode node = new JsonNode( "Refund" );
		// Amount is always added, even when null, unlike OrderId and Description.
		jsonAddChild( node, "Amount", this.m_Amount );
		if( this.m_OrderId != null )
			jsonAddChild( node, "OrderId", this.m_OrderId );
		if( this.m_Description != null )
			jsonAddChild( node, "Description", this.m_Description );
		return node;
	}
}
