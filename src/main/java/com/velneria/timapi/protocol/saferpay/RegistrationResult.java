/*
 * Reports the outcome of an alias registration: a required success flag plus an optional alias and
 * error, converted to and from a JsonNode named "RegistrationResult". Success is read and written
 * unconditionally. Alias and Error are parsed only when present and emitted only when non-null.
 * The copy constructor gives the copy its own alias and error objects. Nothing here ties Error to
 * a false flag or Alias to a true one, so both can be set at once.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class RegistrationResult extends SaferpayContainer {
	// --- Fields ---
	private Boolean						m_Success				= null;
	private RegistrationResultAlias		m_Alias					= null;
	private Error						m_Error					= null;

	// --- Constructor ---
	public RegistrationResult ( ) {
		super( );
	}

	// --- Copy Constructor ---
	public RegistrationResult ( RegistrationResult element ) {
		super( element );
		this.m_Success = element.m_Success;
		// A null nested object stays null; a non-null one is copied, so the copy shares neither
		// object with the source.
		this.m_Alias = element.m_Alias != null ? new RegistrationResultAlias( element.m_Alias ) : null;
		this.m_Error = element.m_Error != null ? new Error( element.m_Error ) : null;
	}

	// --- Constructor from JsonNode ---
	public RegistrationResult ( JsonNode node ) {
		super( );
		// Success is required: its value is cast to Boolean and unboxed, so it must be present and
		// non-null.
		this.m_Success = ((Boolean)jsonGetChild( node, "Success" ).getValue( )).booleanValue( );
		if( jsonHasChild( node, "Alias" ) )
			this.m_Alias = new RegistrationResultAlias( jsonGetChild( node, "Alias" ) );
		if( jsonHasChild( node, "Error" ) )
			this.m_Error = new Error( jsonGetChild( node, "Error" ) );
	}

	// --- Getter ---
	public Boolean getSuccess ( ) {
		return this.m_Success;
	}

	public RegistrationResultAlias getAlias ( ) {
		return this.m_Alias;
	}

	public Error getError ( ) {
		return this.m_Error;
	}

	// --- Setter ---
	public void setSuccess ( Boolean success ) {
		this.m_Success = success;
	}

	public void setAlias ( RegistrationResultAlias alias ) {
		this.m_Alias = alias;
	}

	public void setError ( Error error ) {
		this.m_Error = error;
	}

	// --- toJsonNode ---
	@Override
	public JsonNode toJsonNode ( ) {
		JsonNode node = new JsonNode( "RegistrationResult" );
		// Success is always added, even when null, while the two nested objects below are checked
		// first.
		jsonAddChild( node, "Success", this.m_Success );
		if( this.m_Alias != null )
			jsonAddChild( node, "Alias", this.m_Alias );
		if( this.m_Error != null )
			jsonAddChild( node, "Error", this.m_Error );
		return node;
	}
}
