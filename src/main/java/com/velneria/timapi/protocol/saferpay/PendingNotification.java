/*
 * Holds an optional merchant email and notify URL and converts them to and from a JsonNode named
 * "PendingNotification". Each child is read only if present and written only if non-null. Both
 * values are kept as plain strings with no format check in this class.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class PendingNotification extends SaferpayContainer {
	// --- Fields ---
	private String						m_MerchantEmail			= null;
	private String						m_NotifyUrl				= null;

	// --- Constructor ---
	public PendingNotification ( ) {
		super( );
	}

	// --- Copy Constructor ---
	public PendingNotification ( PendingNotification element ) {
		super( element );
		// Strings are immutable, so sharing the references still gives an independent copy.
		this.m_MerchantEmail = element.m_MerchantEmail;
		this.m_NotifyUrl = element.m_NotifyUrl;
	}

	// --- Constructor from JsonNode ---
	public PendingNotification ( JsonNode node ) {
		super( );
		if( jsonHasChild( node, "MerchantEmail" ) )
			this.m_MerchantEmail = (String)jsonGetChild( node, "MerchantEmail" ).getValue( );
		if( jsonHasChild( node, "NotifyUrl" ) )
			this.m_NotifyUrl = (String)jsonGetChild( node, "NotifyUrl" ).getValue( );
	}

	// --- Getter ---
	public String getMerchantEmail ( ) {
		return this.m_MerchantEmail;
	}

	public String getNotifyUrl ( ) {
		return this.m_NotifyUrl;
	}

	// --- Setter ---
	public void setMerchantEmail ( String merchantEmail ) {
		this.m_MerchantEmail = merchantEmail;
	}

	public void setNotifyUrl ( String notifyUrl ) {
		this.m_NotifyUrl = notifyUrl;
	}

	// --- toJsonNode ---
	@Override
	public JsonNode toJsonNode ( ) {
		JsonNode node = new JsonNode( "PendingNotification" );
		// A notification with neither field set produces a node with no children.
		if( this.m_MerchantEmail != null )
			jsonAddChild( node, "MerchantEmail", this.m_MerchantEmail );
		if( this.m_NotifyUrl != null )
			jsonAddChild( node, "NotifyUrl", this.m_NotifyUrl );
		return node;
	}
}
