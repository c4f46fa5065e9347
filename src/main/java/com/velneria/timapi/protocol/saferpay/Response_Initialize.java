package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;
import com.velneria.timapi.protocol.TimeDate;

/**
 * Response_Initialize message for Saferpay communication protocol.
 * 
 * 
 * <pre>
 * # Example
 * Response_Initialize {
 *   ResponseHeader        !reference { ResponseHeader } { (mandatory) Message header }
 *   Token                 !string                       { (mandatory) the created Token }
 *   Expiration            !datetime                     { (mandatory) Expiration time }
 *   LiabilityShift        !boolean                      { (optional) indicates whether a request for a 3D Secure
                                                                       authentication was performed, and whether the
                                                                       authentication was successful}
 *   RedirectRequired  e-  !boolean                      { (mandatory) indicates whether the subsequent step of the transaction
                                                                       requires that the buyer be redirected.}
 *   Redirect              !reference { Redirect }       { (optional) Contains the redirect URL that will forward the buyer to:
                                                                       the ACS server.}
 * }
 * </pre>
 */
public class Response_Initialize extends SaferpayMessage {
	/** (mandatory) Message header */
	private ResponseHeader m_ResponseHeader = null;
	/** (mandatory) the created Token */
	private String m_Token = null;
	/** (mandatory) Expiration time */
	private TimeDate m_Expiration = null;
	/** (optional) indicates whether a request for a 3D Secure authentication was performed, and whether the authentication was successful */
	private Boolean m_LiabilityShift = null;
	/**
	 * (mandatory) indicates whether the subsequent step of the transaction
	 * requires that the buyer be redirected.
	 */
	private Boolean m_RedirectRequired = null;
	/** (optional) Contains the redirect URL that will forward the buyer to: the ACS server. */
	private Redirect m_Redirect = null;

	/** Default constructor. */
	public Response_Initialize() {
	}

	/** Copy constructor. Clone an instance. */
	public Response_Initialize(Response_Initialize a_cSrc) {
		// Header and redirect are copied; the TimeDate and the Boolean members are shared by
		// reference with the source.
		super(a_cSrc);
		m_ResponseHeader = (a_cSrc.m_ResponseHeader != null) ? new ResponseHeader(a_cSrc.m_ResponseHeader) : null;
		m_Token = a_cSrc.m_Token;
		m_Expiration = a_cSrc.m_Expiration;
		m_LiabilityShift = a_cSrc.m_LiabilityShift;
		m_RedirectRequired = a_cSrc.m_RedirectRequired;
		m_Redirect = (a_cSrc.m_Redirect != null) ? new Redirect(a_cSrc.m_Redirect) : null;
	}

	/**
	 * Constructor. Parse members from the provided JSON tree.
	 * 
	 * @param node The JSON tree to be parsed.
	 */
	public Response_Initialize(final JsonNode node) {
		super();
		m_ResponseHeader = new ResponseHeader(jsonGetChild(node, "ResponseHeader"));
		m_Token = (String) jsonGetChild(node, "Token").getValue();
		// Expiration must match this pattern exactly, with milliseconds and an offset, for example
		// 2024-01-31T12:00:00.000+01:00; toJsonNode writes it back with the same pattern.
		m_Expiration = new TimeDate("yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
				(String) jsonGetChild(node, "Expiration").getValue());
		if (jsonHasChild(node, "LiabilityShift")) {
			// Casting to primitive boolean needs a Boolean value in the node; a null or
			// non-boolean value throws on the cast.
			m_LiabilityShift = (boolean) jsonGetChild(node, "LiabilityShift").getValue();
		}
		// Unlike LiabilityShift this is read unconditionally, so a reply without RedirectRequired
		// fails to parse.
		m_RedirectRequired = (boolean) jsonGetChild(node, "RedirectRequired").getValue();
		if (jsonHasChild(node, "Redirect")) {
			m_Redirect = new Redirect(jsonGetChild(node, "Redirect"));
		}
	}

	/** Get (mandatory) Message header */
	public ResponseHeader getResponseHeader() {
		return m_ResponseHeader;
	}

	/** Set (mandatory) Message header */
	public void setResponseHeader(final ResponseHeader a_ResponseHeader) {
		m_ResponseHeader = a_ResponseHeader;
	}

	/** Get (mandatory) the created Token */
	public String getToken() {
		return m_Token;
	}

	/** Set (mandatory) the created Token */
	public void setToken(final String a_Token) {
		m_Token = a_Token;
	}

	/** Get (mandatory) Expiration time */
	public TimeDate getExpiration() {
		return m_Expiration;
	}

	/** Set (mandatory) Expiration time */
	public void setExpiration(final TimeDate a_Expiration) {
		m_Expiration = a_Expiration;
	}

	/** Get (optional) indicates whether a request for a 3D Secure authentication was performed, and whether the authentication was successful */
	public Boolean getLiabilityShift() {
		return m_LiabilityShift;
	}

	/** Set (optional) indicates whether a request for a 3D Secure authentication was performed, and whether the authentication was successful */
	public void setLiabilityShift(final Boolean a_LiabilityShift) {
		m_LiabilityShift = a_LiabilityShift;
	}

	/** Get (mandatory) indicates whether the subsequent step of the transaction requires that the buyer be redirected. */
	public Boolean getRedirectRequired() {
		return m_RedirectRequired;
	}

	/** Set (mandatory) indicates whether the subsequent step of the transaction requires that the buyer be redirected. */
	public void setRedirectRequired(final Boolean a_RedirectRequired) {
		m_RedirectRequired = a_RedirectRequired;
	}

	/** Get (optional) Contains the redirect URL that will forward the buyer to: the ACS server. */
	public Redirect getRedirect() {
		return m_Redirect;
	}

	/** Set (optional) Contains the redirect URL that will forward the buyer to: the ACS server. */
	public void setRedirect(final Redirect a_Redirect) {
		m_Redirect = a_Redirect;
	}

	/** Convert member data to a JSON tree. */
	@Override
	public JsonNode toJsonNode() {
		JsonNode node = new JsonNode("Response");
		jsonAddChild(node, "ResponseHeader", m_ResponseHeader);
		jsonAddChild(node, "Token", m_Token);
		// Throws a NullPointerException if Expiration was never set, so it has to be assigned
		// before serialising.
		jsonAddChild(node, "Expiration", m_Expiration.format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
		if (m_LiabilityShift != null) {
			jsonAddChild(node, "LiabilityShift", m_LiabilityShift);
		}
		// Written even when null, since the field is mandatory.
		jsonAddChild(node, "RedirectRequired", m_RedirectRequired);
		if (m_Redirect != null) {
			jsonAddChild(node, "Redirect", m_Redirect);
		}
		return node;
	}
}
