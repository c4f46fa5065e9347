/*
 * Wraps a single Initial flag and converts it to and from a JsonNode named "Recurring"; the flag
 * is read and written unconditionally.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Recurring extends SaferpayContainer {
	// --- Fields ---
	private Boolean						m_Initial				= null;

	// --- Constructor ---
	public Recurring ( ) {
		super( );
	}

	// --- Copy Constructor ---
	public Recurring ( Recurring element ) {
		super( element );
		this.m_Initial = element.m_Initial;
	}

	// --- Constructor from JsonNode ---
	public Recurring ( JsonNode node ) {
		super( );
		// The child value must be a non-null Boolean, because it is cast, unboxed and reboxed into
		// the field, so the node must contain Initial.
		this.m_Initial = ((Boolean)jsonGetChild( node, "Initial" ).getValue( )).booleanValue( );
	}

	// --- Getter ---
	public Boolean getInitial ( ) {
		return this.m_Initial;
	}

	// --- Setter ---
	public void setInitial ( Boolean initial ) {
		this.m_Initial = initial;
	}

	// --- toJsonNode ---
	@Override
	public JsonNode toJsonNode ( ) {
		JsonNode node = new JsonNode( "Recurring" );
		// Initial is added even when null, since no null check is made.
		jsonAddChild( node, "Initial", this.m_Initial );
		return node;
	}
}
