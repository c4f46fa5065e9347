/*
 * Models a capture request as nested containers that can be built empty and filled through
 * setters, copied, parsed from a JsonNode, or turned back into a JsonNode under the root name
 * "Request". RequestHeader and TransactionReference are read and written without checks. Amount,
 * Billpay, Partial and PendingNotification are optional: the JsonNode constructor creates them
 * only when jsonHasChild finds the key, and toJsonNode writes them only when the field is
 * non-null. Both directions use the same key names, so output from toJsonNode carries exactly the
 * keys the JsonNode constructor looks for.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Request_Capture extends SaferpayMessage {

	public Request_Capture() {
		super();
	}

	/**
	 * Each non-null container is rebuilt through its own copy constructor, so the copy and the
	 * source hold different container objects at this level, and a null field stays null.
	 */
	public Request_Capture(Request_Capture message) {
		super(message);
		m_RequestHeader = message.m_RequestHeader != null ? new RequestHeader(message.m_RequestHeader) : null;
		m_TransactionReference = message.m_TransactionReference != null ? new TransactionReference(message.m_TransactionReference) : null;
		m_Amount = message.m_Amount != null ? new Amount(message.m_Amount) : null;
		m_Billpay = message.m_Billpay != null ? new Billpay(message.m_Billpay) : null;
		m_Partial = message.m_Partial != null ? new Partial(message.m_Partial) : null;
		m_PendingNotification = message.m_PendingNotification != null ? new PendingNotification(message.m_PendingNotification) : null;
	}

	/**
	 * No presence check guards RequestHeader or TransactionReference, so the input is expected to
	 * contain both keys; the other four fields keep their null default when their key is absent.
	 */
	public Request_Capture(JsonNode json) {
		m_RequestHeader = new RequestHeader(SaferpayMessage.jsonGetChild(json, "RequestHeader"));
		m_TransactionReference = new TransactionReference(SaferpayMessage.jsonGetChild(json, "TransactionReference"));
		if ( SaferpayMessage.jsonHasChild(json, "Amount") )
			m_Amount = new Amount(SaferpayMessage.jsonGetChild(json, "Amount"));
		
		if ( SaferpayMessage.jsonHasChild(json, "Billpay") )
			m_Billpay = new Billpay(SaferpayMessage.jsonGetChild(json, "Billpay"));

		if ( SaferpayMessage.jsonHasChild(json, "Partial") )
			m_Partial = new Partial(SaferpayMessage.jsonGetChild(json, "Partial"));

		if ( SaferpayMessage.jsonHasChild(json, "PendingNotification") )
			m_PendingNotification = new PendingNotification(SaferpayMessage.jsonGetChild(json, "PendingNotification"));
	}

	private RequestHeader m_RequestHeader = null;

	public RequestHeader getRequestHeader() {
		return m_RequestHeader;
	}
	public void setRequestHeader(RequestHeader requestHeader) {
		m_RequestHeader = requestHeader;
	}

	private TransactionReference m_TransactionReference = null;

	public TransactionReference getTransactionReference() {
		return m_TransactionReference;
	}
	public void setTransactionReference(TransactionReference transactionReference) {
		m_TransactionReference = transactionReference;
	}

	private Amount m_Amount = null;

	public Amount getAmount() {
		return m_Amount;
	}
	public void setAmount(Amount amount) {
		m_Amount = amount;
	}

	private Billpay m_Billpay = null;

	public Billpay getBillpay() {
		return m_Billpay;
	}
	public void setBillpay(Billpay billpay) {
		m_Billpay = billpay;
	}

	private Partial m_Partial = null;

	public Partial getPartial() {
		return m_Partial;
	}
	public void setPartial(Partial partial) {
		m_Partial = partial;
	}

	private PendingNotification m_PendingNotification = null;

	public PendingNotification getPendingNotification() {
		return m_PendingNotification;
	}
	public void setPendingNotification(PendingNotification pendingNotification) {
		m_PendingNotification = pendingNotification;
	}

	@Override
	public JsonNode toJsonNode() {
		JsonNode json = new JsonNode("Request");

		// The two required children go in without a null check, unlike the optional ones below, so
		// a message made with the default constructor relies on the caller having set them.
		SaferpayMessage.jsonAddChild(json, "RequestHeader", this.m_RequestHeader);
		SaferpayMessage.jsonAddChild(json, "TransactionReference", this.m_TransactionReference);
		// For example, a message with Amount set and Billpay, Partial and PendingNotification left
		// null gets RequestHeader, TransactionReference and Amount added, and none of the other
		// three keys.
		if ( m_Amount != null )
			SaferpayMessage.jsonAddChild(json, "Amount", this.m_Amount);
		
		if ( m_Billpay != null )
			SaferpayMessage.jsonAddChild(json, "Billpay", this.m_Billpay);

		if ( m_Partial != null )
			SaferpayMessage.jsonAddChild(json, "Partial", this.m_Partial);

		if ( m_PendingNotification != null )
			SaferpayMessage.jsonAddChild(json, "PendingNotification", this.m_PendingNotification);

		return json;
	}
};
