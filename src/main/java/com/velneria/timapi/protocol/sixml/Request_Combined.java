/*
 * Holds a FinTransaction/Combined request and converts it to and from a sixml:Request XML node.
 * Beyond the function group, function and sequence number it can carry an Amount, an AmountOther,
 * a language string, TransactionData and a MerchantOptionList, each mapped to a child element with
 * the sixml prefix. Language is kept as plain text, read from the child's text content and written
 * back as a string child, while the other parts are nested objects built from and written as their
 * own nodes. toXmlNode includes only non-null fields, so a missing part stays null after a round
 * trip through XML.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_Combined extends SixmlMessage {


	///////////////////////////
	// Constructors

	public Request_Combined() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_Amount = null;
		m_AmountOther = null;
		m_Language = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;

		// Only the two names get defaults; every payload part stays null until its setter is
		// called and is left out of the XML until then.
		setFunctionGroup("FinTransaction");
		setFunction("Combined");
	}

	public Request_Combined(Request_Combined original) {
		super(original);

		// copy container elements by value
		m_FunctionGroup = original.m_FunctionGroup;
		m_Function = original.m_Function;
		m_SequenceNumber = original.m_SequenceNumber;
		m_Amount = (original.m_Amount != null) ? new Amount(original.m_Amount) : null;
		m_AmountOther = (original.m_AmountOther != null) ? new AmountOther(original.m_AmountOther) : null;
		// The language is a String, so sharing the reference is enough, unlike the nested parts
		// around it, which are rebuilt.
		m_Language = original.m_Language;
		m_TransactionData = (original.m_TransactionData != null) ? new TransactionData(original.m_TransactionData) : null;
		m_MerchantOptionList = (original.m_MerchantOptionList != null) ? new MerchantOptionList(original.m_MerchantOptionList) : null;
	}

	public Request_Combined(XmlNode xml) {
		super();
		// Every field is cleared before parsing, so any attribute or child the node lacks leaves
		// that field null.
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_Amount = null;
		m_AmountOther = null;
		m_Language = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;

		// parse xml attributes
		if (xmlHasAttribute(xml, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
		}
		if (xmlHasAttribute(xml, "Function")) {
			m_Function = xmlGetAttribute(xml, "Function");
		}
		if (xmlHasAttribute(xml, "SequenceNumber")) {
			// An empty value gives 0 and "9" gives 9; non-numeric text makes Long.parseLong throw
			// NumberFormatException and stops parsing before any child is read.
			m_SequenceNumber = !xmlGetAttribute(xml, "SequenceNumber")
					.isEmpty() ? Long.parseLong(xmlGetAttribute(xml,
					"SequenceNumber")) : 0l;
		}

		// parse xml child nodes
		if (xmlHasChild(xml, "sixml:Amount")) {
			m_Amount = new Amount(xmlGetChild(xml, "sixml:Amount"));
		}
		if (xmlHasChild(xml, "sixml:AmountOther")) {
			m_AmountOther = new AmountOther(xmlGetChild(xml, "sixml:AmountOther"));
		}
		if (xmlHasChild(xml, "sixml:Language")) {
			// Only the text of the Language child is kept; if the child is present but empty, the
			// language becomes that text, not null.
			m_Language = xmlGetChild(xml, "sixml:Language").getTextContent();
		}
		if (xmlHasChild(xml, "sixml:TransactionData")) {
			m_TransactionData = new TransactionData(xmlGetChild(xml, "sixml:TransactionData"));
		}
		if (xmlHasChild(xml, "sixml:MerchantOptionList")) {
			m_MerchantOptionList = new MerchantOptionList(xmlGetChild(xml, "sixml:MerchantOptionList"));
		}
	}


	///////////////////////////
	// Properties

	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	public void setFunctionGroup(String value) {
		m_FunctionGroup = value;
	}


	@Override
	public String getFunction() {
		return m_Function;
	}

	public void setFunction(String value) {
		m_Function = value;
	}


	@Override
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}

	public void setSequenceNumber(Long value) {
		m_SequenceNumber = value;
	}


	public Amount getAmount() {
		return m_Amount;
	}

	public void setAmount(Amount value) {
		m_Amount = value;
	}


	public AmountOther getAmountOther() {
		return m_AmountOther;
	}

	public void setAmountOther(AmountOther value) {
		m_AmountOther = value;
	}


	public String getLanguage() {
		return m_Language;
	}

	public void setLanguage(String value) {
		// A null language drops the Language child from the XML; any other value, even empty, is
		// written.
		m_Language = value;
	}


	public TransactionData getTransactionData() {
		return m_TransactionData;
	}

	public void setTransactionData(TransactionData value) {
		m_TransactionData = value;
	}


	public MerchantOptionList getMerchantOptionList() {
		return m_MerchantOptionList;
	}

	public void setMerchantOptionList(MerchantOptionList value) {
		m_MerchantOptionList = value;
	}


	///////////////////////////
	// Methods

	@Override
	public XmlNode toXmlNode() {
		XmlNode xml = new XmlNode("sixml:Request");

		// set xml attributes
		xmlSetAttribute(xml, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) {
			xmlSetAttribute(xml, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null) {
			xmlSetAttribute(xml, "Function", m_Function);
		}
		if (m_SequenceNumber != null) {
			xmlSetAttribute(xml, "SequenceNumber", m_SequenceNumber.toString());
		}

		// add xml child nodes
		if (m_Amount != null) {
			// Children follow a fixed order, Amount, AmountOther, Language, TransactionData,
			// MerchantOptionList, whatever order the fields were set in.
			xmlAddChild(xml, "sixml:Amount", m_Amount);
		}
		if (m_AmountOther != null) {
			xmlAddChild(xml, "sixml:AmountOther", m_AmountOther);
		}
		if (m_Language != null) {
			// The string overload is used here, matching the parse side, which reads this child as
			// text rather than as a nested object.
			xmlAddChild(xml, "sixml:Language", m_Language);
		}
		if (m_TransactionData != null) {
			xmlAddChild(xml, "sixml:TransactionData", m_TransactionData);
		}
		if (m_MerchantOptionList != null) {
			xmlAddChild(xml, "sixml:MerchantOptionList", m_MerchantOptionList);
		}

		// A new node is built on each call, so later setter calls do not change a node returned
		// earlier.
		return xml;
	}


	///////////////////////////
	// Data

	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private Amount m_Amount;
	private AmountOther m_AmountOther;
	private String m_Language;
	private TransactionData m_TransactionData;
	private MerchantOptionList m_MerchantOptionList;

}
