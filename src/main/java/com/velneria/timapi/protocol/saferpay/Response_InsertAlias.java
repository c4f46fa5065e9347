package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

/**
 * Response_InsertAlias message for Saferpay communication protocol.
 * 
 * 
 * <pre>
 * Response_InsertAlias {
 *   ResponseHeader        !reference { ResponseHeader } { (mandatory) Message header }
 *   Alias                 !reference { Alias }          { (mandatory) Alias data }
 *   PaymentMeans          !reference { PaymentMeans }   { (mandatory) Payment data }
 * }
 * </pre>
 */
public class Response_InsertAlias extends SaferpayMessage {
	/** (mandatory) Message header */
	private ResponseHeader m_ResponseHeader = null;
	/** (mandatory) Alias data */
	private Alias m_Alias = null;
	/** (mandatory) Payment data */
	private PaymentMeans m_PaymentMeans = null;

	/** Default constructor. */
	public Response_InsertAlias() {
	}

	/** Copy constructor. Clone an instance. */
	public Response_InsertAlias(Response_InsertAlias a_cSrc) {
		// Each container is copied through its own copy constructor so the clone stays independent
		// of the source.
		super(a_cSrc);
		m_ResponseHeader = (a_cSrc.m_ResponseHeader != null) ? new ResponseHeader(a_cSrc.m_ResponseHeader) : null;
		m_Alias = (a_cSrc.m_Alias != null) ? new Alias(a_cSrc.m_Alias) : null;
		m_PaymentMeans = (a_cSrc.m_PaymentMeans != null) ? new PaymentMeans(a_cSrc.m_PaymentMeans) : null;
	}

	/**
	 * Constructor. Parse members from the provided JSON tree.
	 * 
	 * @param node The JSON tree to be parsed.
	 */
	public Response_InsertAlias(final JsonNode node) {
		super();
		// All three members are mandatory and read without presence checks, so a reply missing any
		// of them fails here.
		m_ResponseHeader = new ResponseHeader(jsonGetChild(node, "ResponseHeader"));
		m_Alias = new Alias(jsonGetChild(node, "Alias"));
		m_PaymentMeans = new PaymentMeans(jsonGetChild(node, "PaymentMeans"));
	}

	/** Get (mandatory) Message header */
	public ResponseHeader getResponseHeader() {
		return m_ResponseHeader;
	}

	/** Set (mandatory) Message header */
	public void setResponseHeader(final ResponseHeader a_ResponseHeader) {
		m_ResponseHeader = a_ResponseHeader;
	}

	/** Get (mandatory) Alias data */
	public Alias getAlias() {
		return m_Alias;
	}

	/** Set (mandatory) Alias data */
	public void setAlias(final Alias a_Alias) {
		m_Alias = a_Alias;
	}

	/** Get (mandatory) Payment data */
	public PaymentMeans getPaymentMeans() {
		return m_PaymentMeans;
	}

	/** Set (mandatory) Payment data */
	public void setPaymentMeans(final PaymentMeans a_PaymentMeans) {
		m_PaymentMeans = a_PaymentMeans;
	}

	/** Convert member data to a JSON tree. */
	@Override
	public JsonNode toJsonNode() {
		JsonNode node = new JsonNode("Response");
		// Members are added unconditionally, including null ones, because this message has no
		// optional fields.
		jsonAddChild(node, "ResponseHeader", m_ResponseHeader);
		jsonAddChild(node, "Alias", m_Alias);
		jsonAddChild(node, "PaymentMeans", m_PaymentMeans);
		return node;
	}
}
