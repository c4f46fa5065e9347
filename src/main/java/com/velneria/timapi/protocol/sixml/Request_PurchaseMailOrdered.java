/*
 * Represents a mail-order purchase request message and converts it to and from an XmlNode tree. A
 * new instance starts with the "FinTransaction" function group and the "PurchaseMailOrdered"
 * function. Callers fill in the rest through the setters, and toXmlNode builds the outgoing
 * element. The XmlNode constructor reads a received element back into the same fields. A null
 * field means its attribute or child element is left out of the generated XML.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Request_PurchaseMailOrdered
 */
public class Request_PurchaseMailOrdered extends SixmlMessage {
	
	private String m_FunctionGroup;
	private String m_Function;
	/**
	 * A null value means the SequenceNumber attribute is absent. An empty attribute in parsed
	 * input becomes 0 instead, so the two cases stay distinct.
	 */
	private Long m_SequenceNumber;
	private Long m_UsrId;
	/**
	 * Amount, TransactionData, MerchantOptionList and CustomerData are nested message objects,
	 * each read from and written to a child element of the same name.
	 */
	private Amount m_Amount;
	private TransactionData m_TransactionData;
	private MerchantOptionList m_MerchantOptionList;
	private CustomerData m_CustomerData;
	
	/**
	 * Constructor
	 */
	public Request_PurchaseMailOrdered() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;
		// These go through the setters, so function group and function are the only non-null
		// fields of a fresh request. Every other field stays out of the XML until a setter fills
		// it.
		setFunctionGroup("FinTransaction");
		setFunction("PurchaseMailOrdered");
	}

	/**
	 * Copy-Constructor
	 */
	public Request_PurchaseMailOrdered(Request_PurchaseMailOrdered other) {
		// The base part is built from other first; this class's own fields follow.
		super(other);
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		// String and Long are immutable, so sharing these references with other is enough.
		m_SequenceNumber = other.m_SequenceNumber;
		m_UsrId = other.m_UsrId;
		// Each nested object becomes a new instance made by its own copy constructor instead of a
		// shared reference. A null child stays null.
		m_Amount = (other.m_Amount != null) ? new Amount(other.m_Amount) : null;
		m_TransactionData = (other.m_TransactionData != null) ? new TransactionData(other.m_TransactionData) : null;
		m_MerchantOptionList = (other.m_MerchantOptionList != null) ? new MerchantOptionList(other.m_MerchantOptionList) : null;
		m_CustomerData = (other.m_CustomerData != null) ? new CustomerData(other.m_CustomerData) : null;
	}
	
	/**
	 * Converting Constructor - [XmlNode]
	 */
	public Request_PurchaseMailOrdered(XmlNode xmlNode) {
		// Unlike the no-argument constructor, no defaults are applied here. A node without a
		// Function attribute leaves the function null, and toXmlNode then omits it.
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;
		if (xmlHasAttribute(xmlNode, "FunctionGroup"))
			m_FunctionGroup = xmlGetAttribute(xmlNode, "FunctionGroup");
		if (xmlHasAttribute(xmlNode, "Function"))
			m_Function = xmlGetAttribute(xmlNode, "Function");
		// An empty attribute parses to 0 rather than null, so an empty SequenceNumber comes back
		// out as "0". Text such as "12a" makes Long.parseLong throw NumberFormatException, which
		// ends construction.
		if (xmlHasAttribute(xmlNode, "SequenceNumber"))
			m_SequenceNumber = (!xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0;
		// The UsrId child follows the same rule on its text content: an empty element gives 0, and
		// text "7" gives 7.
		if (xmlHasChild(xmlNode, "sixml:UsrId"))
			m_UsrId = (!xmlGetChild(xmlNode, "sixml:UsrId").getTextContent().isEmpty()) ? Long.parseLong(xmlGetChild(xmlNode, "sixml:UsrId").getTextContent()) : 0;
		if (xmlHasChild(xmlNode, "sixml:Amount"))
			m_Amount = new Amount(xmlGetChild(xmlNode, "sixml:Amount"));
		if (xmlHasChild(xmlNode, "sixml:TransactionData"))
			m_TransactionData = new TransactionData(xmlGetChild(xmlNode, "sixml:TransactionData"));
		if (xmlHasChild(xmlNode, "sixml:MerchantOptionList"))
			m_MerchantOptionList = new MerchantOptionList(xmlGetChild(xmlNode, "sixml:MerchantOptionList"));
		if (xmlHasChild(xmlNode, "sixml:CustomerData"))
			m_CustomerData = new CustomerData(xmlGetChild(xmlNode, "sixml:CustomerData"));
	}
	
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}
	
	public void setFunctionGroup(String value) {
		m_FunctionGroup = value;
	}
	
	public String getFunction() {
		return m_Function;
	}
	
	public void setFunction(String value) {
		m_Function = value;
	}
	
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}
	
	/**
	 * Passing null drops the SequenceNumber attribute from the next toXmlNode output.
	 */
	public void setSequenceNumber(Long value) {
		m_SequenceNumber = value;
	}
	
	public Long getUsrId() {
		return m_UsrId;
	}
	
	public void setUsrId(Long value) {
		m_UsrId = value;
	}
	
	/**
	 * Returns the held instance, not a copy.
	 */
	public Amount getAmount() {
		return m_Amount;
	}
	
	public void setAmount(Amount value) {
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
	
	public CustomerData getCustomerData() {
		return m_CustomerData;
	}
	
	public void setCustomerData(CustomerData value) {
		m_CustomerData = value;
	}
		
	/**
	 * Converting toXmlNode Function
	 */
	public XmlNode toXmlNode() {
		// The root request element always carries the namespace declaration, whatever the fields
		// hold. Attributes come next, then the children in the fixed order UsrId, Amount,
		// TransactionData, MerchantOptionList, CustomerData.
		final XmlNode xmlNode = new XmlNode("sixml:Request");
		xmlSetAttribute(xmlNode, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) {
			xmlSetAttribute(xmlNode, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null) {
			xmlSetAttribute(xmlNode, "Function", m_Function);
		}
		if (m_SequenceNumber != null) {
			xmlSetAttribute(xmlNode, "SequenceNumber", m_SequenceNumber.toString());
		}
		if (m_UsrId != null) {
			// UsrId is written as element text rather than as an attribute, which matches how the
			// XmlNode constructor reads it back.
			xmlAddChild(xmlNode, "sixml:UsrId", m_UsrId.toString());
		}
		if (m_Amount != null) {
			xmlAddChild(xmlNode, "sixml:Amount", m_Amount);
		}
		if (m_TransactionData != null) {
			xmlAddChild(xmlNode, "sixml:TransactionData", m_TransactionData);
		}
		if (m_MerchantOptionList != null) {
			xmlAddChild(xmlNode, "sixml:MerchantOptionList", m_MerchantOptionList);
		}
		if (m_CustomerData != null) {
			xmlAddChild(xmlNode, "sixml:CustomerData", m_CustomerData);
		}
		return xmlNode;
	}
}
