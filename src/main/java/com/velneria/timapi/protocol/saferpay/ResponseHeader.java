/*
 * Holds the two strings of a response header, a spec version and a request id, and converts them
 * to and from a JsonNode named "ResponseHeader" rather than "Request". It extends
 * SaferpayContainer instead of SaferpayMessage. Both keys are read without presence checks and
 * written without null checks.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class ResponseHeader extends SaferpayContainer {

	public ResponseHeader() {
		super();
	}

	public ResponseHeader(ResponseHeader message) {
		super(message);
		m_SpecVersion = message.m_SpecVersion;
		m_RequestId = message.m_RequestId;
	}

	public ResponseHeader(JsonNode json) {
		// Each value is cast to String, so a node holding a value of another type makes this
		// constructor throw ClassCastException.
		m_SpecVersion = (String)(SaferpayContainer.jsonGetChild(json, "SpecVersion").getValue());
		m_RequestId = (String)(SaferpayContainer.jsonGetChild(json, "RequestId").getValue());
	}

	private String m_SpecVersion = null;

	public String getSpecVersion() {
		return m_SpecVersion;
	}
	public void setSpecVersion(String specVersion) {
		m_SpecVersion = specVersion;
	}

	private String m_RequestId = null;

	public String getRequestId() {
		return m_RequestId;
	}
	public void setRequestId(String requestId) {
		m_RequestId = requestId;
	}

	@Override
	public JsonNode toJsonNode() {
		JsonNode json = new JsonNode("ResponseHeader");

		SaferpayContainer.jsonAddChild(json, "SpecVersion", this.m_SpecVersion);
		SaferpayContainer.jsonAddChild(json, "RequestId", this.m_RequestId);

		return json;
	}
};
