/*
 * Models an inquire request made of a header, a terminal id and a transaction reference, and
 * converts it to and from a JsonNode rooted at "Request". All three fields are read without
 * presence checks and written without null checks, so none of them is optional in either
 * direction.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Request_Inquire extends SaferpayMessage {

	public Request_Inquire() {
		super();
	}

	public Request_Inquire(Request_Inquire message) {
		super(message);
		// The header and transaction reference are rebuilt through their copy constructors when
		// non-null, while the immutable Long terminal id is shared.
		m_RequestHeader = message.m_RequestHeader != null ? new RequestHeader(message.m_RequestHeader) : null;
		m_TerminalId = message.m_TerminalId;
		m_TransactionReference = message.m_TransactionReference != null ? new TransactionReference(message.m_TransactionReference) : null;
	}

	public Request_Inquire(JsonNode json) {
		m_RequestHeader = new RequestHeader(SaferpayMessage.jsonGetChild(json, "RequestHeader"));
		// The TerminalId value must be a Long for the cast to succeed; it is unboxed with
		// longValue() and boxed again into m_TerminalId.
		m_TerminalId = ((Long)(SaferpayMessage.jsonGetChild(json, "TerminalId").getValue())).longValue();
		m_TransactionReference = new TransactionReference(SaferpayMessage.jsonGetChild(json, "TransactionReference"));
	}

	private RequestHeader m_RequestHeader = null;

	public RequestHeader getRequestHeader() {
		return m_RequestHeader;
	}
	public void setRequestHeader(RequestHeader requestHeader) {
		m_RequestHeader = requestHeader;
	}

	private Long m_TerminalId = null;

	public Long getTerminalId() {
		return m_TerminalId;
	}
	public void setTerminalId(Long terminalId) {
		m_TerminalId = terminalId;
	}

	private TransactionReference m_TransactionReference = null;

	public TransactionReference getTransactionReference() {
		return m_TransactionReference;
	}
	public void setTransactionReference(TransactionReference transactionReference) {
		m_TransactionReference = transactionReference;
	}

	@Override
	public JsonNode toJsonNode() {
		JsonNode json = new JsonNode("Request");

		SaferpayMessage.jsonAddChild(json, "RequestHeader", this.m_RequestHeader);
		SaferpayMessage.jsonAddChild(json, "TerminalId", this.m_TerminalId);
		SaferpayMessage.jsonAddChild(json, "TransactionReference", this.m_TransactionReference);

		return json;
	}
};
