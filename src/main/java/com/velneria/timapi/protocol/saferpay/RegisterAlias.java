/*
 * Holds the options for registering an alias: an id generator, an id and a lifetime, converted to
 * and from a JsonNode named "RegisterAlias". All three are optional. Each child is read only when
 * present and written only when non-null, so unset fields are left out of the output.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class RegisterAlias extends SaferpayContainer {
	// --- Fields ---
	private String						m_IdGenerator			= null;
	private String						m_Id					= null;
	private Long						m_Lifetime				= null;

	// --- Constructor ---
	public RegisterAlias ( ) {
		super( );
	}

	// --- Copy Constructor ---
	public RegisterAlias ( RegisterAlias element ) {
		super( element );
		this.m_IdGenerator = element.m_IdGenerator;
		this.m_Id = element.m_Id;
		// Long is immutable, so sharing the reference keeps the copy independent.
		this.m_Lifetime = element.m_Lifetime;
	}

	// --- Constructor from JsonNode ---
	public RegisterAlias ( JsonNode node ) {
		super( );
		if( jsonHasChild( node, "IdGenerator" ) )
			this.m_IdGenerator = (String)jsonGetChild( node, "IdGenerator" ).getValue( );
		if( jsonHasChild( node, "Id" ) )
			this.m_Id = (String)jsonGetChild( node, "Id" ).getValue( );
		if( jsonHasChild( node, "Lifetime" ) )
			this.m_Lifetime = ((Long)jsonGetChild( node, "Lifetime" ).getValue( )).longValue( );
	}

	// --- Getter ---
	public String getIdGenerator ( ) {
		return this.m_IdGenerator;
	}

	public String getId ( ) {
		return this.m_Id;
	}

	public Long getLifetime ( ) {
		return this.m_Lifetime;
	}

	// --- Setter ---
	public void setIdGenerator ( String idGenerator ) {
		this.m_IdGenerator = idGenerator;
	}

	public void setId ( String id ) {
		this.m_Id = id;
	}

	public void setLifetime ( Long lifetime ) {
		this.m_Lifetime = lifetime;
	}

	// --- toJsonNode ---
	@Override
	public JsonNode toJsonNode ( ) {
		JsonNode node = new JsonNode( "RegisterAlias" );
		if( this.m_IdGenerator != null )
			jsonAddChild( node, "IdGenerator", this.m_IdGenerator );
		if( this.m_Id != null )
			jsonAddChild( node, "Id", this.m_Id );
		// A null lifetime is left out rather than written.
		if( this.m_Lifetime != null )
			jsonAddChild( node, "Lifetime", this.m_Lifetime );
		return node;
	}
}
