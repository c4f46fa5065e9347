package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

/**
 * The 3DS class contains the 3-D Secure authentication information of a transaction.
 */
public class ThreeDs extends SaferpayContainer {

	/**
	 * Flag indicated if authenticated successfully.
	 * <ul>
	 * 	<li>true (authorised), false (rejected)
	 * </ul>
	 */
	private Boolean m_Authenticated = null;

	/**
	 * Flag indicating whether the merchant has an 3-D Secure liability shift.
	 */
	private Boolean m_LiabilityShift = null;
	
	/**
	 * 3-D Secure transaction identifier (MPI transaction ID).
	 */
	private String m_Xid = null;

	/**
	 * Verification value (aka CAVV in Visa or AAV in MasterCard/Amex).
	 */
	private String m_VerificationValue = null;
	
	/**
	 * Default constructor.
	 */
	public ThreeDs() {}
	
	/**
	 * Copy constructor.
	 * @param _ThreeDs - the object to be cloned.
	 */
	public ThreeDs( ThreeDs _ThreeDs ) {
		// All four values are immutable, so copying the references yields an independent object.
		super( _ThreeDs );
		m_Authenticated = _ThreeDs.m_Authenticated;
		m_LiabilityShift = _ThreeDs.m_LiabilityShift;
		m_Xid = _ThreeDs.m_Xid;
		m_VerificationValue = _ThreeDs.m_VerificationValue;
	}
	
	/**
	 * Initializing this object from the JsonNode passed in.
	 * @param _JsonNode - the JsonNode object containing the data.
	 */
	public ThreeDs( JsonNode _JsonNode ) {
		// Authenticated, LiabilityShift and Xid are read without a presence check, so the incoming
		// node is expected to carry all three. Only VerificationValue is optional.
		m_Authenticated = (boolean)jsonGetChild( _JsonNode, "Authenticated" ).getValue();
		// The boolean cast needs the value to be a boolean; the boxed result goes into the Boolean
		// field.
		m_LiabilityShift = (boolean)jsonGetChild( _JsonNode, "LiabilityShift" ).getValue();
		m_Xid = (String)jsonGetChild( _JsonNode, "Xid" ).getValue();
		// An absent VerificationValue stays null and is likewise skipped on output.
		if ( jsonHasChild( _JsonNode, "VerificationValue" ) ) {
			m_VerificationValue = (String)jsonGetChild( _JsonNode, "VerificationValue" ).getValue();
		}
	}

	/**
	 * Flag indicated if authenticated successfully. ( true (authorised) , false (rejected)).
	 * @return the Boolean value whether this authentication transaction was successful or not.
	 */
	public Boolean getAuthenticated() {
		return m_Authenticated;
	}

	/**
	 * Sets the flag indicating if authenticated successfully.
	 * @param _Authenticated - the flag indicate the status of this authentication transaction.
	 */
	public void setAuthenticated( Boolean _Authenticated ) {
		m_Authenticated = _Authenticated;
	}

	/**
	 * Obtain the Boolean flag indicating whether the merchant has an 3-D Secure liability shift ( true or false ).
	 * @return the Boolean flag indicating whether the merchant has an 3-D Secure liability shift ( true or false ).
	 */
	public Boolean getLiabilityShift() {
		return m_LiabilityShift;
	}

	/**
	 * Sets the Boolean flag indicating whether the merchant has an 3-D Secure liability shift ( true or false ).
	 * @param _LiabilityShift - the Boolean flag indicating whether the merchant has an 3-D Secure liability shift.
	 */
	public void setLiabilityShift( Boolean _LiabilityShift ) {
		m_LiabilityShift = _LiabilityShift;
	}

	/**
	 * Obtain the 3-D Secure transaction identifier (MPI transaction ID).
	 * @return the 3-D Secure transaction identifier (MPI transaction ID).
	 */
	public String getXid() {
		return m_Xid;
	}

	/**
	 * Sets the 3-D Secure transaction identifier (MPI transaction ID).
	 * @param _Xid - the 3-D Secure transaction identifier (MPI transaction ID).
	 */
	public void setXid( String _Xid ) {
		m_Xid = _Xid;
	}

	/**
	 * Obtain the verification value (aka CAVV in Visa or AAV in MasterCard / Amex).
	 * @return the verification value (aka CAVV in Visa or AAV in MasterCard / Amex).
	 */
	public String getVerificationValue() {
		return m_VerificationValue;
	}

	/**
	 * Sets the verification value (aka CAVV in Visa or AAV in MasterCard / Amex).
	 * @param _VerificationValue - the verification value (aka CAVV in Visa or AAV in MasterCard / Amex).
	 */
	public void setVerificationValue( String _VerificationValue ) {
		m_VerificationValue = _VerificationValue;
	}

	/**
	 * Creates and returns a JsonNode object from this object.
	 * @return the JsonNode object created.
	 */
	@Override
	public JsonNode toJsonNode() {
	
		JsonNode node = new JsonNode( "ThreeDs" ); 		
		// The three required keys are always added, even when null, which matches the
		// constructor's reading them unconditionally. Only VerificationValue is conditional.
		jsonAddChild( node, "Authenticated", m_Authenticated );
		jsonAddChild( node, "LiabilityShift", m_LiabilityShift );
		jsonAddChild( node, "Xid", m_Xid );
		if ( m_VerificationValue != null ) {
			jsonAddChild( node, "VerificationValue", m_VerificationValue );
		}
		return( node );
	}
}
