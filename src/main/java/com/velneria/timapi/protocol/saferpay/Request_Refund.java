/*
 * Models a refund request that carries refund data and a capture reference, and converts it to and
 * from a JsonNode rooted at "Request". RequestHeader, Refund and CaptureReference are read and
 * written without checks. PendingNotification is the only optional child: it is read when
 * jsonHasChild finds it and written when the field is non-null. The copy constructor rebuilds each
 * non-null container through that container's own copy constructor.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Request_Refund extends SaferpayMessage {

	public Request_Refund() {
		super();
	}

	public Request_Refund(Request_Refund message) {
		super(message);
		m_RequestHeader = message.m_RequestHeader != null ? new RequestHeader(message.m_RequestHeader) : null;
		m_Refund = message.m_Refund != null ? new Refund(message.m_Refund) : null;
		m_CaptureReference = message.m_CaptureReference != null ? new CaptureReference(message.m_CaptureReference) : null;
		m_PendingNotification = message.m_PendingNotification != null ? new PendingNotification(message.m_PendingNotification) : null;
	}

	public Request_Refund(JsonNode json) {
		m_RequestHeader = new RequestHeader(SaferpayMessage.jsonGetChild(json, "RequestHeader"));
		m_Refund = new Refund(SaferpayMessage.jsonGetChild(json, "Refund"));
		// CaptureReference is read with no jsonHasChild check, so the input has to contain it,
		// unlike PendingNotification below.
		m_CaptureReference = new CaptureReference(SaferpayMessage.jsonGetChild(json, "CaptureReference"));
		
		if ( SaferpayMessage.jsonHasChild(json, "PendingNotification" ) ) {
			m_PendingNotification = new PendingNotification(SaferpayMessage.jsonGetChild(json, "PendingNotification"));
		}
	}

	private RequestHeader m_RequestHeader = null;

	public RequestHeader getRequestHeader() {
		return m_RequestHeader;
	}
	public void setRequestHeader(RequestHeader requestHeader) {
		m_RequestHeader = requestHeader;
	}

	private Refund m_Refund = null;

	public Refund getRefund() {
		return m_Refund;
	}
	public void setRefund(Refund refund) {
		m_Refund = refund;
	}

	private CaptureReference m_CaptureReference = null;

	public CaptureReference getCaptureReference() {
		return m_CaptureReference;
	}
	public void setCaptureReference(CaptureReference captureReference) {
		m_CaptureReference = captureReference;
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

		SaferpayMessage.jsonAddChild(json, "RequestHeader", this.m_RequestHeader);
		SaferpayMessage.jsonAddChild(json, "Refund", this.m_Refund);
		SaferpayMessage.jsonAddChild(json, "CaptureReference", this.m_CaptureReference);
		// A null PendingNotification leaves the key out, which matches the jsonHasChild check in
		// the JsonNode constructor, so an absent key reads back as a null field.
		if ( m_PendingNotification != null ) {
			SaferpayMessage.jsonAddChild(json, "PendingNotification", this.m_PendingNotification);
		}

		return json;
	}
};
