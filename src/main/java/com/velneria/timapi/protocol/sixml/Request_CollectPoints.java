/*
 * Holds a FinTransaction/CollectPoints request and converts it to and from a sixml:Request XML
 * node. Besides the function group, function and sequence number it can carry an Amount,
 * TransactionData and MerchantOptionList, each read from and written to a child element of the
 * same name with the sixml prefix. The no-argument constructor sets only the two names, leaving
 * the three parts null until their setters are called. toXmlNode writes attributes and children
 * only for non-null fields, so a missing part stays missing when the XML is parsed back.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_CollectPoints extends SixmlMessage {


	///////////////////////////
	// Constructors

	public Request_CollectPoints() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_Amount = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;

		// These are the only defaults; amount, transaction data and merchant options must be set
		// separately or they are left out of the XML.
		setFunctionGroup("FinTransaction");
		setFunction("CollectPoints");
	}

	public Request_CollectPoints(Request_CollectPoints original) {
		super(original);

		// copy container elements by value
		m_FunctionGroup = original.m_FunctionGroup;
		m_Function = original.m_Function;
		m_SequenceNumber = original.m_SequenceNumber;
		// Each nested part is rebuilt through its own copy constructor, so the copy holds new
		// objects rather than the original's, while null parts stay null.
		m_Amount = (original.m_Amount != null) ? new Amount(original.m_Amount) : null;
		m_TransactionData = (original.m_TransactionData != null) ? new TransactionData(original.m_TransactionData) : null;
		m_MerchantOptionList = (original.m_MerchantOptionList != null) ? new MerchantOptionList(original.m_MerchantOptionList) : null;
	}

	public Request_CollectPoints(XmlNode xml) {
		super();

		// parse xml attributes
		if (xmlHasAttribute(xml, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
		}
		if (xmlHasAttribute(xml, "Function")) {
			m_Function = xmlGetAttribute(xml, "Function");
		}
		if (xmlHasAttribute(xml, "SequenceNumber")) {
			// Empty text maps to 0 and "120" maps to 120; a non-numeric value makes Long.parseLong
			// throw NumberFormatException before any child is parsed.
			m_SequenceNumber = !xmlGetAttribute(xml, "SequenceNumber")
					.isEmpty() ? Long.parseLong(xmlGetAttribute(xml,
					"SequenceNumber")) : 0l;
		}

		// parse xml child nodes
		if (xmlHasChild(xml, "sixml:Amount")) {
			// Children are looked up by the prefixed name that toXmlNode writes, so a child under
			// any other name is not read.
			m_Amount = new Amount(xmlGetChild(xml, "sixml:Amount"));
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
		// The setter stores the caller's object without copying, so changing that object
		// afterwards changes what toXmlNode emits.
		m_Amount = value;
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
			// Children go in a fixed order, amount, transaction data, then merchant options,
			// whatever order the setters were called in.
			xmlAddChild(xml, "sixml:Amount", m_Amount);
		}
		if (m_TransactionData != null) {
			xmlAddChild(xml, "sixml:TransactionData", m_TransactionData);
		}
		if (m_MerchantOptionList != null) {
			xmlAddChild(xml, "sixml:MerchantOptionList", m_MerchantOptionList);
		}

		// Each call builds a new node from the current field values, so later setter calls are not
		// reflected in a node returned earlier.
		return xml;
	}


	///////////////////////////
	// Data

	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private Amount m_Amount;
	private TransactionData m_TransactionData;
	private MerchantOptionList m_MerchantOptionList;

}
