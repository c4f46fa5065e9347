/*
 * Holds a payer's IP address, language code and optional delivery and billing addresses, and
 * converts them to and from a JsonNode named "Payer". The JsonNode constructor reads each of the
 * four children only when it is present and leaves absent ones null. toJsonNode writes back only
 * the non-null fields, so a round trip keeps the same set of children. The copy constructor gives
 * the copy its own address objects through their copy constructors, and the strings are shared
 * because they are immutable.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Payer extends SaferpayContainer {
	// --- Fields ---
	private String						m_IpAddress				= null;
	private String						m_LanguageCode			= null;
	private DeliveryAddress				m_DeliveryAddress		= null;
	private BillingAddress				m_BillingAddress		= null;

	// --- Constructor ---
	public Payer ( ) {
		super( );
	}

	// --- Copy Constructor ---
	public Payer ( Payer element ) {
		super( element );
		this.m_IpAddress = element.m_IpAddress;
		this.m_LanguageCode = element.m_LanguageCode;
		// A null address stays null, and a non-null one gets a fresh copy, so edits to the copy's
		// address do not reach the source.
		this.m_DeliveryAddress = element.m_DeliveryAddress != null ? new DeliveryAddress( element.m_DeliveryAddress ) : null;
		this.m_BillingAddress = element.m_BillingAddress != null ? new BillingAddress( element.m_BillingAddress ) : null;
	}

	// --- Constructor from JsonNode ---
	public Payer ( JsonNode node ) {
		super( );
		if( jsonHasChild( node, "IpAddress" ) )
			this.m_IpAddress = (String)jsonGetChild( node, "IpAddress" ).getValue( );
		if( jsonHasChild( node, "LanguageCode" ) )
			this.m_LanguageCode = (String)jsonGetChild( node, "LanguageCode" ).getValue( );
		if( jsonHasChild( node, "DeliveryAddress" ) )
			this.m_DeliveryAddress = new DeliveryAddress( jsonGetChild( node, "DeliveryAddress" ) );
		if( jsonHasChild( node, "BillingAddress" ) )
			this.m_BillingAddress = new BillingAddress( jsonGetChild( node, "BillingAddress" ) );
	}

	// --- Getter ---
	public String getIpAddress ( ) {
		return this.m_IpAddress;
	}

	public String getLanguageCode ( ) {
		return this.m_LanguageCode;
	}

	/**
	 * Returns the held object itself, not a copy, so changes made through it alter this payer.
	 */
	public DeliveryAddress getDeliveryAddress ( ) {
		return this.m_DeliveryAddress;
	}

	public BillingAddress getBillingAddress ( ) {
		return this.m_BillingAddress;
	}

	// --- Setter ---
	public void setIpAddress ( String ipAddress ) {
		this.m_IpAddress = ipAddress;
	}

	public void setLanguageCode ( String languageCode ) {
		this.m_LanguageCode = languageCode;
	}

	/**
	 * Stores the reference as given without copying; passing null leaves the address out of later
	 * toJsonNode output.
	 */
	public void setDeliveryAddress ( DeliveryAddress deliveryAddress ) {
		this.m_DeliveryAddress = deliveryAddress;
	}

	public void setBillingAddress ( BillingAddress billingAddress ) {
		this.m_BillingAddress = billingAddress;
	}

	// --- toJsonNode ---
	@Override
	public JsonNode toJsonNode ( ) {
		JsonNode node = new JsonNode( "Payer" );
		// Each field is skipped when null; for example, a payer with only LanguageCode set yields
		// a node with one child.
		if( this.m_IpAddress != null )
			jsonAddChild( node, "IpAddress", this.m_IpAddress );
		if( this.m_LanguageCode != null )
			jsonAddChild( node, "LanguageCode", this.m_LanguageCode );
		if( this.m_DeliveryAddress != null )
			jsonAddChild( node, "DeliveryAddress", this.m_DeliveryAddress );
		if( this.m_BillingAddress != null )
			jsonAddChild( node, "BillingAddress", this.m_BillingAddress );
		return node;
	}
}
