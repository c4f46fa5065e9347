/*
 * Holds a redirect URL and a flag saying whether payment means are required, converted to and from
 * a JsonNode named "Redirect". Both children are read and written unconditionally, so neither is
 * optional in either direction.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Redirect extends SaferpayContainer {
	// --- Fields ---
	private String						m_RedirectUrl			= null;
	private Boolean						m_PaymentMeansRequired	= null;

	// --- Constructor ---
	public Redirect ( ) {
		super( );
	}

	// --- Copy Constructor ---
	public Redirect ( Redirect element ) {
		super( element );
		this.m_RedirectUrl = element.m_RedirectUrl;
		this.m_PaymentMeansRequired = element.m_PaymentMeansRequired;
	}

	// --- Constructor from JsonNode ---
	public Redirect ( JsonNode node ) {
		super( );
		this.m_RedirectUrl = (String)jsonGetChild( node, "RedirectUrl" ).getValue( );
		// The value is cast to Boolean and unboxed, so it must be present and non-null; the result
		// is autoboxed back into the Boolean field.
		this.m_PaymentMeansRequired = ((Boolean)jsonGetChild( node, "PaymentMeansRequired" ).getValue( )).booleanValue( );
	}

	// --- Getter ---
	public String getRedirectUrl ( ) {
		return this.m_RedirectUrl;
	}

	public Boolean getPaymentMeansRequired ( ) {
		// Returns null only if the flag was never set or was set to null through the setter,
		// because the JsonNode constructor always assigns it.
		return this.m_PaymentMeansRequired;
	}

	// --- Setter ---
	public void setRedirectUrl ( String redirectUrl ) {
		this.m_RedirectUrl = redirectUrl;
	}

	public void setPaymentMeansRequired ( Boolean paymentMeansRequired ) {
		this.m_PaymentMeansRequired = paymentMeansRequired;
	}

	// --- toJsonNode ---
	@Override
	public JsonNode toJsonNode ( ) {
		JsonNode node = new JsonNode( "Redirect" );
		jsonAddChild( node, "RedirectUrl", this.m_RedirectUrl );
		jsonAddChild( node, "PaymentMeansRequired", this.m_PaymentMeansRequired );
		return node;
	}
}
