/*
 * Describes a payment as a required Amount plus an optional order id, description, payer note and
 * mandate id, and optional nested Options, Recurring and Installment objects. It converts all of
 * these to and from a JsonNode named "Payment". Amount is the one child read and written
 * unconditionally; every other child is read only when present and written only when non-null. The
 * copy constructor gives the copy its own Amount, Options, Recurring and Installment through their
 * copy constructors, so those objects are not shared between the original and the copy. The
 * strings are shared because they are immutable.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Payment extends SaferpayContainer {
	// --- Fields ---
	private Amount						m_Amount				= null;
	private String						m_OrderId				= null;
	private String						m_Description			= null;
	private String						m_PayerNote				= null;
	private String						m_MandateId				= null;
	private Options						m_Options				= null;
	private Recurring					m_Recurring				= null;
	private Installment					m_Installment			= null;

	// --- Constructor ---
	public Payment ( ) {
		super( );
	}

	// --- Copy Constructor ---
	public Payment ( Payment element ) {
		super( element );
		// Each nested object is copied only when non-null, so no copy constructor is ever called
		// with null.
		this.m_Amount = element.m_Amount != null ? new Amount( element.m_Amount ) : null;
		this.m_OrderId = element.m_OrderId;
		this.m_Description = element.m_Description;
		this.m_PayerNote = element.m_PayerNote;
		this.m_MandateId = element.m_MandateId;
		this.m_Options = element.m_Options != null ? new Options( element.m_Options ) : null;
		this.m_Recurring = element.m_Recurring != null ? new Recurring( element.m_Recurring ) : null;
		this.m_Installment = element.m_Installment != null ? new Installment( element.m_Installment ) : null;
	}

	// --- Constructor from JsonNode ---
	public Payment ( JsonNode node ) {
		super( );
		// Amount is parsed without a jsonHasChild check, so the node is expected to contain it,
		// unlike the optional children below.
		this.m_Amount = new Amount( jsonGetChild( node, "Amount" ) );
		if( jsonHasChild( node, "OrderId" ) )
			this.m_OrderId = (String)jsonGetChild( node, "OrderId" ).getValue( );
		if( jsonHasChild( node, "Description" ) )
			this.m_Description = (String)jsonGetChild( node, "Description" ).getValue( );
		if( jsonHasChild( node, "PayerNote" ) )
			this.m_PayerNote = (String)jsonGetChild( node, "PayerNote" ).getValue( );
		if( jsonHasChild( node, "MandateId" ) )
			this.m_MandateId = (String)jsonGetChild( node, "MandateId" ).getValue( );
		// Nested children are parsed by their own type's JsonNode constructor, so their required
		// fields follow that type's rules.
		if( jsonHasChild( node, "Options" ) )
			this.m_Options = new Options( jsonGetChild( node, "Options" ) );
		if( jsonHasChild( node, "Recurring" ) )
			this.m_Recurring = new Recurring( jsonGetChild( node, "Recurring" ) );
		if( jsonHasChild( node, "Installment" ) )
			this.m_Installment = new Installment( jsonGetChild( node, "Installment" ) );
	}

	// --- Getter ---
	public Amount getAmount ( ) {
		// Returns the internal Amount, so changes made to it appear in this payment's later
		// toJsonNode output.
		return this.m_Amount;
	}

	public String getOrderId ( ) {
		return this.m_OrderId;
	}

	public String getDescription ( ) {
		return this.m_Description;
	}

	public String getPayerNote ( ) {
		return this.m_PayerNote;
	}

	public String getMandateId ( ) {
		return this.m_MandateId;
	}

	public Options getOptions ( ) {
		return this.m_Options;
	}

	public Recurring getRecurring ( ) {
		return this.m_Recurring;
	}

	public Installment getInstallment ( ) {
		return this.m_Installment;
	}

	// --- Setter ---
	public void setAmount ( Amount amount ) {
		// Stores the given reference without copying; toJsonNode adds this field even when it is
		// null.
		this.m_Amount = amount;
	}

	public void setOrderId ( String orderId ) {
		this.m_OrderId = orderId;
	}

	public void setDescription ( String description ) {
		this.m_Description = description;
	}

	public void setPayerNote ( String payerNote ) {
		this.m_PayerNote = payerNote;
	}

	public void setMandateId ( String mandateId ) {
		this.m_MandateId = mandateId;
	}

	public void setOptions ( Options options ) {
		this.m_Options = options;
	}

	public void setRecurring ( Recurring recurring ) {
		this.m_Recurring = recurring;
	}

	public void setInstallment ( Installment installment ) {
		this.m_Installment = installment;
	}

	// --- toJsonNode ---
	@Override
	public JsonNode toJsonNode ( ) {
		JsonNode node = new JsonNode( "Payment" );
		// Amount is always added with no null check, unlike every field after it.
		jsonAddChild( node, "Amount", this.m_Amount );
		if( this.m_OrderId != null )
			jsonAddChild( node, "OrderId", this.m_OrderId );
		if( this.m_Description != null )
			jsonAddChild( node, "Description", this.m_Description );
		if( this.m_PayerNote != null )
			jsonAddChild( node, "PayerNote", this.m_PayerNote );
		if( this.m_MandateId != null )
			jsonAddChild( node, "MandateId", this.m_MandateId );
		if( this.m_Options != null )
			jsonAddChild( node, "Options", this.m_Options );
		if( this.m_Recurring != null )
			jsonAddChild( node, "Recurring", this.m_Recurring );
		if( this.m_Installment != null )
			jsonAddChild( node, "Installment", this.m_Installment );
		return node;
	}
}
