/*
 * Holds the means used for a payment: an optional brand, display text, wallet, card, bank account
 * and alias, converted to and from a JsonNode named "PaymentMeans". All six children are optional.
 * The JsonNode constructor sets a field only when its child is present, and toJsonNode emits a
 * child only when its field is non-null. An empty node therefore maps to an instance with every
 * field null and back to an empty node. The copy constructor copies the four nested objects
 * through their own copy constructors.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class PaymentMeans extends SaferpayContainer {
	// --- Fields ---
	private Brand						m_Brand					= null;
	private String						m_DisplayText			= null;
	private String						m_Wallet				= null;
	private Card						m_Card					= null;
	private BankAccount					m_BankAccount			= null;
	private Alias						m_Alias					= null;

	// --- Constructor ---
	public PaymentMeans ( ) {
		super( );
	}

	// --- Copy Constructor ---
	public PaymentMeans ( PaymentMeans element ) {
		super( element );
		// Nested objects get fresh copies, so changing the copy's card or alias leaves the source
		// untouched.
		this.m_Brand = element.m_Brand != null ? new Brand( element.m_Brand ) : null;
		this.m_DisplayText = element.m_DisplayText;
		this.m_Wallet = element.m_Wallet;
		this.m_Card = element.m_Card != null ? new Card( element.m_Card ) : null;
		this.m_BankAccount = element.m_BankAccount != null ? new BankAccount( element.m_BankAccount ) : null;
		this.m_Alias = element.m_Alias != null ? new Alias( element.m_Alias ) : null;
	}

	// --- Constructor from JsonNode ---
	public PaymentMeans ( JsonNode node ) {
		super( );
		if( jsonHasChild( node, "Brand" ) )
			this.m_Brand = new Brand( jsonGetChild( node, "Brand" ) );
		if( jsonHasChild( node, "DisplayText" ) )
			this.m_DisplayText = (String)jsonGetChild( node, "DisplayText" ).getValue( );
		if( jsonHasChild( node, "Wallet" ) )
			this.m_Wallet = (String)jsonGetChild( node, "Wallet" ).getValue( );
		if( jsonHasChild( node, "Card" ) )
			this.m_Card = new Card( jsonGetChild( node, "Card" ) );
		if( jsonHasChild( node, "BankAccount" ) )
			this.m_BankAccount = new BankAccount( jsonGetChild( node, "BankAccount" ) );
		if( jsonHasChild( node, "Alias" ) )
			this.m_Alias = new Alias( jsonGetChild( node, "Alias" ) );
	}

	// --- Getter ---
	public Brand getBrand ( ) {
		return this.m_Brand;
	}

	public String getDisplayText ( ) {
		return this.m_DisplayText;
	}

	public String getWallet ( ) {
		return this.m_Wallet;
	}

	public Card getCard ( ) {
		// Returns the held Card itself rather than a copy.
		return this.m_Card;
	}

	public BankAccount getBankAccount ( ) {
		return this.m_BankAccount;
	}

	public Alias getAlias ( ) {
		return this.m_Alias;
	}

	// --- Setter ---
	public void setBrand ( Brand brand ) {
		this.m_Brand = brand;
	}

	public void setDisplayText ( String displayText ) {
		this.m_DisplayText = displayText;
	}

	public void setWallet ( String wallet ) {
		this.m_Wallet = wallet;
	}

	public void setCard ( Card card ) {
		// Keeps the given reference, so later changes to that Card also change this instance.
		this.m_Card = card;
	}

	public void setBankAccount ( BankAccount bankAccount ) {
		this.m_BankAccount = bankAccount;
	}

	public void setAlias ( Alias alias ) {
		this.m_Alias = alias;
	}

	// --- toJsonNode ---
	@Override
	public JsonNode toJsonNode ( ) {
		JsonNode node = new JsonNode( "PaymentMeans" );
		// Each check keeps null fields out of the node; for example, a means with only Brand and
		// DisplayText set produces two children.
		if( this.m_Brand != null )
			jsonAddChild( node, "Brand", this.m_Brand );
		if( this.m_DisplayText != null )
			jsonAddChild( node, "DisplayText", this.m_DisplayText );
		if( this.m_Wallet != null )
			jsonAddChild( node, "Wallet", this.m_Wallet );
		if( this.m_Card != null )
			jsonAddChild( node, "Card", this.m_Card );
		if( this.m_BankAccount != null )
			jsonAddChild( node, "BankAccount", this.m_BankAccount );
		if( this.m_Alias != null )
			jsonAddChild( node, "Alias", this.m_Alias );
		return node;
	}
}
