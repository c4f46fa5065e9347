package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

/**
 * Response_RefundDirect message for Saferpay communication protocol.
 * 
 * 
 * <pre>
 * # Example
 * Response_RefundDirect {
 *   ResponseHeader        !reference { ResponseHeader } { (mandatory) Message header }
 *   Transaction           !reference { Transaction }    { (mandatory) Main transaction data }
 *   PaymentMeans          !reference { PaymentMeans }   { (mandatory) Payment data }
 *   Dcc                   !reference { Dcc }            { Dynamic currency conversion.}
 * }
 * </pre>
 */
public class Response_RefundDirect extends SaferpayMessage {
	/** (mandatory) Message header */
	private ResponseHeader m_ResponseHeader = null;
	/** (mandatory) Main transaction data */
	private Transaction m_Transaction = null;
	/** (mandatory) Payment data */
	private PaymentMeans m_PaymentMeans = null;
	/** Dynamic currency conversion. */
	private Dcc m_Dcc = null;

	/** Default constructor. */
	public Response_RefundDirect() {
	}

	/** Copy constructor. Clone an instance. */
	public Response_RefundDirect(Response_RefundDirect a_cSrc) {
		// Each nested container is copied through its own copy constructor, so the clone shares no
		// mutable objects with the source.
		super(a_cSrc);
		m_ResponseHeader = (a_cSrc.m_ResponseHeader != null) ? new ResponseHeader(a_cSrc.m_ResponseHeader) : null;
		m_Transaction = (a_cSrc.m_Transaction != null) ? new Transaction(a_cSrc.m_Transaction) : null;
		m_PaymentMeans = (a_cSrc.m_PaymentMeans != null) ? new PaymentMeans(a_cSrc.m_PaymentMeans) : null;
		m_Dcc = (a_cSrc.m_Dcc != null) ? new Dcc(a_cSrc.m_Dcc) : null;
	}

	/**
	 * Constructor. Parse members from the provided JSON tree.
	 * 
	 * @param node The JSON tree to be parsed.
	 */
	public Response_RefundDirect(final JsonNode node) {
		super();
		// Header, Transaction and PaymentMeans are read without presence checks, so a reply
		// missing any of them fails here.
		m_ResponseHeader = new ResponseHeader(jsonGetChild(node, "ResponseHeader"));
		m_Transaction = new Transaction(jsonGetChild(node, "Transaction"));
		m_PaymentMeans = new PaymentMeans(jsonGetChild(node, "PaymentMeans"));
		// Dcc is optional; when absent it stays null and is left out by toJsonNode.
		if (jsonHasChild(node, "Dcc")) {
			m_Dcc = new Dcc(jsonGetChild(node, "Dcc"));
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

	/** Get (mandatory) Main transaction data */
	public Transaction getTransaction() {
		return m_Transaction;
	}

	/** Set (mandatory) Main transaction data */
	public void setTransaction(final Transaction a_Transaction) {
		m_Transaction = a_Transaction;
	}

	/** Get (mandatory) Payment data */
	public PaymentMeans getPaymentMeans() {
		return m_PaymentMeans;
	}

	/** Set (mandatory) Payment data */
	public void setPaymentMeans(final PaymentMeans a_PaymentMeans) {
		m_PaymentMeans = a_PaymentMeans;
	}

	/** Get Dynamic currency conversion. */
	public Dcc getDcc() {
		return m_Dcc;
	}

	/** Set Dynamic currency conversion. */
	public void setDcc(final Dcc a_Dcc) {
		m_Dcc = a_Dcc;
	}

	/** Convert member data to a JSON tree. */
	@Override
	public JsonNode toJsonNode() {
		JsonNode node = new JsonNode("Response");
		// Mandatory containers are written even when null; only Dcc depends on being set.
		jsonAddChild(node, "ResponseHeader", m_ResponseHeader);
		jsonAddChild(node, "Transaction", m_Transaction);
		jsonAddChild(node, "PaymentMeans", m_PaymentMeans);
		if (m_Dcc != null) {
			jsonAddChild(node, "Dcc", m_Dcc);
		}
		return node;
	}
}
