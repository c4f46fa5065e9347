/*
 * Models a direct refund request built from a header, terminal id, refund data and payment means,
 * with no capture reference, and converts it to and from a JsonNode rooted at "Request". All four
 * fields are read without presence checks and written without null checks. PaymentMeans is
 * required here, whereas Request_Initialize treats the same key as optional.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Request_RefundDirect extends SaferpayMessage {

	public Request_RefundDirect() {
		super();
	}

	public Request_RefundDirect(Request_RefundDirect message) {
		super(message);
		m_RequestHeader = message.m_RequestHeader != null ? new RequestHeader(message.m_RequestHeader) : null;
		// Long is immutable, so sharing the terminal id reference is enough; the three containers
		// are rebuilt through their copy constructors when non-null.
		m_TerminalId = message.m_TerminalId;
		m_Refund = message.m_Refund != null ? new Refund(message.m_Refund) : null;
		m_PaymentMeans = message.m_PaymentMeans != null ? new PaymentMeans(message.m_PaymentMeans) : null;
	}

	public Request_RefundDirect(JsonNode json) {
		m_RequestHeader = new RequestHeader(SaferpayMessage.jsonGetChild(json, "RequestHeader"));
		// The value must be a Long for the cast to succeed; it is unboxed and boxed again into the
		// Long field.
		m_TerminalId = ((Long)(SaferpayMessage.jsonGetChild(json, "TerminalId").getValue())).longValue();
		m_Refund = new Refund(SaferpayMessage.jsonGetChild(json, "Refund"));
		// PaymentMeans is read without a jsonHasChild check, so the input must carry that key.
		m_PaymentMeans = new PaymentMeans(SaferpayMessage.jsonGetChild(json, "PaymentMeans"));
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

	private Refund m_Refund = null;

	public Refund getRefund() {
		return m_Refund;
	}
	public void setRefund(Refund refund) {
		m_Refund = refund;
	}

	private PaymentMeans m_PaymentMeans = null;

	public PaymentMeans getPaymentMeans() {
		return m_PaymentMeans;
	}
	public void setPaymentMeans(PaymentMeans paymentMeans) {
		m_PaymentMeans = paymentMeans;
	}

	@Override
	public JsonNode toJsonNode() {
		JsonNode json = new JsonNode("Request");

		SaferpayMessage.jsonAddChild(json, "RequestHeader", this.m_RequestHeader);
		SaferpayMessage.jsonAddChild(json, "TerminalId", this.m_TerminalId);
		SaferpayMessage.jsonAddChild(json, "Refund", this.m_Refund);
		SaferpayMessage.jsonAddChild(json, "PaymentMeans", this.m_PaymentMeans);

		return json;
	}
};
