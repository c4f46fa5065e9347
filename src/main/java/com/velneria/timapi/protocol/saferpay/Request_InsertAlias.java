/*
 * Models an alias-insert request that carries a header, alias registration data and a transaction
 * reference string, and converts it to and from a JsonNode rooted at "Request". The JsonNode
 * constructor reads all three keys without presence checks, and toJsonNode writes all three
 * without null checks. Unlike the capture and refund requests, it has no optional parts.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Request_InsertAlias extends SaferpayMessage {

	public Request_InsertAlias() {
		super();
	}

	public Request_InsertAlias(Request_InsertAlias message) {
		super(message);
		m_RequestHeader = message.m_RequestHeader != null ? new RequestHeader(message.m_RequestHeader) : null;
		m_RegisterAlias = message.m_RegisterAlias != null ? new RegisterAlias(message.m_RegisterAlias) : null;
		// A String is immutable, so assigning the reference copies the value in effect, while the
		// two containers above are rebuilt through their copy constructors.
		m_SixTransactionReference = message.m_SixTransactionReference;
	}

	public Request_InsertAlias(JsonNode json) {
		m_RequestHeader = new RequestHeader(SaferpayMessage.jsonGetChild(json, "RequestHeader"));
		m_RegisterAlias = new RegisterAlias(SaferpayMessage.jsonGetChild(json, "RegisterAlias"));
		// The node's value is cast to String, so a value of any other type makes this constructor
		// throw ClassCastException.
		m_SixTransactionReference = (String)(SaferpayMessage.jsonGetChild(json, "SixTransactionReference").getValue());
	}

	private RequestHeader m_RequestHeader = null;

	public RequestHeader getRequestHeader() {
		return m_RequestHeader;
	}
	public void setRequestHeader(RequestHeader requestHeader) {
		m_RequestHeader = requestHeader;
	}

	private RegisterAlias m_RegisterAlias = null;

	public RegisterAlias getRegisterAlias() {
		return m_RegisterAlias;
	}
	public void setRegisterAlias(RegisterAlias registerAlias) {
		m_RegisterAlias = registerAlias;
	}

	private String m_SixTransactionReference = null;

	public String getSixTransactionReference() {
		return m_SixTransactionReference;
	}
	public void setSixTransactionReference(String sixTransactionReference) {
		m_SixTransactionReference = sixTransactionReference;
	}

	@Override
	public JsonNode toJsonNode() {
		JsonNode json = new JsonNode("Request");

		SaferpayMessage.jsonAddChild(json, "RequestHeader", this.m_RequestHeader);
		SaferpayMessage.jsonAddChild(json, "RegisterAlias", this.m_RegisterAlias);
		SaferpayMessage.jsonAddChild(json, "SixTransactionReference", this.m_SixTransactionReference);

		return json;
	}
};
