/*
 * Models an initialize request that holds a header, terminal id, payment, return URLs and several
 * optional parts, and converts it to and from a JsonNode tree rooted at "Request". RequestHeader,
 * TerminalId, Payment and ReturnUrls are read without a presence check and written without a null
 * check. ConfigSet, PaymentMeans, Payer, Styling, Wallet and PaymentMethods are read only when
 * jsonHasChild reports the key and written only when non-null. PaymentMethods is the one list
 * field: it is built by hand as a non-dictionary node of string entries rather than through
 * jsonAddChild.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

import java.util.ArrayList;
import java.util.List;

public class Request_Initialize extends SaferpayMessage {

	public Request_Initialize() {
		super();
	}

	public Request_Initialize(Request_Initialize message) {
		super(message);
		m_RequestHeader = message.m_RequestHeader != null ? new RequestHeader(message.m_RequestHeader) : null;
		// String and Long are immutable, so sharing these references with the source has the same
		// effect as copying the values.
		m_ConfigSet = message.m_ConfigSet;
		m_TerminalId = message.m_TerminalId;
		m_Payment = message.m_Payment != null ? new Payment(message.m_Payment) : null;
		m_PaymentMeans = message.m_PaymentMeans != null ? new PaymentMeans(message.m_PaymentMeans) : null;
		m_Payer = message.m_Payer != null ? new Payer(message.m_Payer) : null;
		m_ReturnUrls = message.m_ReturnUrls != null ? new ReturnUrls(message.m_ReturnUrls) : null;
		m_Styling = message.m_Styling != null ? new Styling(message.m_Styling) : null;
		m_Wallet = message.m_Wallet != null ? new Wallet(message.m_Wallet) : null;
		// The copy gets a fresh ArrayList with the same strings in the same order, so adding to or
		// removing from the copy's list leaves the source's list unchanged; a null list stays
		// null.
		if ( message.m_PaymentMethods != null ) {
			m_PaymentMethods = new ArrayList<String>();
			for ( String m2 : message.m_PaymentMethods ) {
				m_PaymentMethods.add(m2);
			}
		}
	}

	public Request_Initialize(JsonNode json) {
		m_RequestHeader = new RequestHeader(SaferpayMessage.jsonGetChild(json, "RequestHeader"));
		if ( SaferpayMessage.jsonHasChild(json, "ConfigSet") ) {
			m_ConfigSet = (String)(SaferpayMessage.jsonGetChild(json, "ConfigSet").getValue());
		}
		// The TerminalId node's value has to be a Long, or the cast throws ClassCastException;
		// longValue() unboxes it and the assignment boxes it again into the Long field.
		m_TerminalId = ((Long)(SaferpayMessage.jsonGetChild(json, "TerminalId").getValue())).longValue();
		m_Payment = new Payment(SaferpayMessage.jsonGetChild(json, "Payment"));
		
		if ( SaferpayMessage.jsonHasChild(json, "PaymentMeans" ) ) {
			m_PaymentMeans = new PaymentMeans(SaferpayMessage.jsonGetChild(json, "PaymentMeans"));
		}
		if ( SaferpayMessage.jsonHasChild(json, "Payer" ) ) {
			m_Payer = new Payer(SaferpayMessage.jsonGetChild(json, "Payer"));
		}
		m_ReturnUrls = new ReturnUrls(SaferpayMessage.jsonGetChild(json, "ReturnUrls"));
		if ( SaferpayMessage.jsonHasChild(json, "Styling" ) ) {
			m_Styling = new Styling(SaferpayMessage.jsonGetChild(json, "Styling"));
		}
		if ( SaferpayMessage.jsonHasChild(json, "Wallet" ) ) {
			m_Wallet = new Wallet(SaferpayMessage.jsonGetChild(json, "Wallet"));
		}
		if ( SaferpayMessage.jsonHasChild(json, "PaymentMethods" ) ) {
			m_PaymentMethods = new ArrayList<String>();
			// Entries are appended in the order getChildren returns them, each value cast to
			// String; for example, children holding "A" and "B" give the list ["A", "B"].
			for ( JsonNode n : SaferpayMessage.jsonGetChild(json, "PaymentMethods").getChildren() ) {
				m_PaymentMethods.add((String)(n.getValue()));
			}
		}
	}

	private RequestHeader m_RequestHeader = null;

	public RequestHeader getRequestHeader() {
		return m_RequestHeader;
	}
	public void setRequestHeader(RequestHeader requestHeader) {
		m_RequestHeader = requestHeader;
	}

	private String m_ConfigSet = null;

	public String getConfigSet() {
		return m_ConfigSet;
	}
	public void setConfigSet(String configSet) {
		m_ConfigSet = configSet;
	}

	private Long m_TerminalId = null;

	public Long getTerminalId() {
		return m_TerminalId;
	}
	public void setTerminalId(Long terminalId) {
		m_TerminalId = terminalId;
	}

	private Payment m_Payment = null;

	public Payment getPayment() {
		return m_Payment;
	}
	public void setPayment(Payment payment) {
		m_Payment = payment;
	}

	private PaymentMeans m_PaymentMeans = null;

	public PaymentMeans getPaymentMeans() {
		return m_PaymentMeans;
	}
	public void setPaymentMeans(PaymentMeans paymentMeans) {
		m_PaymentMeans = paymentMeans;
	}

	private Payer m_Payer = null;

	public Payer getPayer() {
		return m_Payer;
	}
	public void setPayer(Payer payer) {
		m_Payer = payer;
	}

	private ReturnUrls m_ReturnUrls = null;

	public ReturnUrls getReturnUrls() {
		return m_ReturnUrls;
	}
	public void setReturnUrls(ReturnUrls returnUrls) {
		m_ReturnUrls = returnUrls;
	}

	private Styling m_Styling = null;

	public Styling getStyling() {
		return m_Styling;
	}
	public void setStyling(Styling styling) {
		m_Styling = styling;
	}

	private Wallet m_Wallet = null;

	public Wallet getWallet() {
		return m_Wallet;
	}
	public void setWallet(Wallet wallet) {
		m_Wallet = wallet;
	}

	/**
	 * setPaymentMethods stores the caller's list by reference, so later changes to that list show
	 * up here; the JsonNode and copy constructors each create their own ArrayList instead.
	 */
	private List<String> m_PaymentMethods = null;

	public List<String> getPaymentMethods() {
		return m_PaymentMethods;
	}
	public void setPaymentMethods(List<String> paymentMethods) {
		m_PaymentMethods = paymentMethods;
	}

	@Override
	public JsonNode toJsonNode() {
		JsonNode json = new JsonNode("Request");

		SaferpayMessage.jsonAddChild(json, "RequestHeader", this.m_RequestHeader);
		if ( m_ConfigSet != null ) {
			SaferpayMessage.jsonAddChild(json, "ConfigSet", this.m_ConfigSet);
		}
		SaferpayMessage.jsonAddChild(json, "TerminalId", this.m_TerminalId);
		SaferpayMessage.jsonAddChild(json, "Payment", this.m_Payment);
		if ( m_PaymentMeans != null ) {
			SaferpayMessage.jsonAddChild(json, "PaymentMeans", this.m_PaymentMeans);
		}
		if ( m_Payer != null ) {
			SaferpayMessage.jsonAddChild(json, "Payer", this.m_Payer);
		}
		SaferpayMessage.jsonAddChild(json, "ReturnUrls", this.m_ReturnUrls);
		if ( m_Styling != null ) {
			SaferpayMessage.jsonAddChild(json, "Styling", this.m_Styling);
		}
		if ( m_Wallet != null ) {
			SaferpayMessage.jsonAddChild(json, "Wallet", this.m_Wallet);
		}
		// A null list writes no PaymentMethods node at all, while an empty list still writes a
		// PaymentMethods node with no entries, so the two cases produce different output.
		if ( m_PaymentMethods != null ) {
			JsonNode n = new JsonNode("PaymentMethods");
			// The node is marked as not a dictionary, and each identifier is added through
			// jsonAddListChild in list order.
			n.setIsDictionary(false);
			for ( String id : this.m_PaymentMethods ) {
				SaferpayMessage.jsonAddListChild(n, id);
			}
			// The list node is appended directly to the root's child list instead of going through
			// jsonAddChild.
			json.getChildren().add(n);
		}

		return json;
	}
};
