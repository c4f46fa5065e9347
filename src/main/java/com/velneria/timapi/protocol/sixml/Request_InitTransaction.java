/*
 * Holds the fields of an InitTransaction request and converts them to and from an XmlNode tree.
 * The no-argument constructor presets the FunctionGroup and Function attributes. The XML
 * constructor fills only the fields whose attribute or child element is present, and the copy
 * constructor duplicates another instance. toXmlNode writes back every non-null field, so both a
 * parsed and a hand-built object can be serialized again; the setters change fields without any
 * checks.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_InitTransaction extends SixmlMessage  {
	// Attributes
	private String m_FunctionGroup;
	private String m_Function;
	/**
	 * Boxed so that null can mean the attribute is absent; toXmlNode then leaves it out.
	 */
	private Long m_SequenceNumber;
	
	// Elements
	private Amount m_Amount;
	/**
	 * Null means there is no DisplayAmountFlag child at all, as distinct from false.
	 */
	private Boolean m_DisplayAmountFlag;
	private String m_Language;
	private String m_FunctionHint;
	
	// Constructor
	public Request_InitTransaction() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_Amount = null;
		m_DisplayAmountFlag = null;
		m_Language = null;
		m_FunctionHint = null;
		// These defaults are set after the fields are nulled, so a new request already carries its
		// group and function; the setters can still overwrite them.
		setFunctionGroup("NonFinTransaction");
		setFunction("InitTransaction");
	}
	public Request_InitTransaction(Request_InitTransaction anotherRequest_InitTransaction) {
		super(anotherRequest_InitTransaction);
		m_FunctionGroup = anotherRequest_InitTransaction.m_FunctionGroup;
		m_Function = anotherRequest_InitTransaction.m_Function;
		m_SequenceNumber = anotherRequest_InitTransaction.m_SequenceNumber;
		// The Amount is rebuilt through its copy constructor, so the two requests do not share
		// that nested object; the String, Long and Boolean fields are immutable and are shared as
		// they are.
		m_Amount = (anotherRequest_InitTransaction.m_Amount != null) ? new Amount(anotherRequest_InitTransaction.m_Amount) : null;
		m_DisplayAmountFlag = anotherRequest_InitTransaction.m_DisplayAmountFlag;
		m_Language = anotherRequest_InitTransaction.m_Language;
		m_FunctionHint = anotherRequest_InitTransaction.m_FunctionHint;
	}
	/**
	 * Any field whose attribute or child is missing stays null, including FunctionGroup and
	 * Function, which this constructor does not default.
	 */
	public Request_InitTransaction(XmlNode xmlNode) {
		
		//Read Atributes
		if (xmlHasAttribute(xmlNode, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(xmlNode, "FunctionGroup");
		}
		if (xmlHasAttribute(xmlNode, "Function")) {
			m_Function = xmlGetAttribute(xmlNode, "Function");
		}
		if (xmlHasAttribute(xmlNode, "SequenceNumber")) {
			// An empty attribute becomes 0: SequenceNumber="" gives 0L and "42" gives 42L, while
			// non-numeric text makes Long.parseLong throw NumberFormatException.
			m_SequenceNumber = (!xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0L;
		}
		
		//Read Elements
		if (xmlHasChild(xmlNode, "sixml:Amount")) {
			m_Amount = new Amount(xmlGetChild(xmlNode, "sixml:Amount"));
		}
		if (xmlHasChild(xmlNode, "sixml:DisplayAmountFlag")) {
			// Only the exact text 1 counts as true; "0", "true" or an empty element all give
			// false.
			m_DisplayAmountFlag = (xmlGetChild(xmlNode, "sixml:DisplayAmountFlag").getTextContent().equals("1")) ? true : false;
		}
		if (xmlHasChild(xmlNode, "sixml:Language")) {
			m_Language = xmlGetChild(xmlNode, "sixml:Language").getTextContent();
		}
		if (xmlHasChild(xmlNode, "sixml:FunctionHint")) {
			m_FunctionHint = xmlGetChild(xmlNode, "sixml:FunctionHint").getTextContent();
		}
	}
	
	// Getters and Setters
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}
	public void setFunctionGroup(String anotherFunctionGroup) {
		m_FunctionGroup = anotherFunctionGroup;
	}
	
	public String getFunction() {
		return m_Function;
	}
	public void setFunction(String anotherFunction) {
		m_Function = anotherFunction;
	}
	
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}
	public void setSequenceNumber(Long anotherSequenceNumber) {
		m_SequenceNumber = anotherSequenceNumber;
	}
	
	public Amount getAmount() {
		return m_Amount;
	}
	public void setAmount(Amount anotherAmount) {
		m_Amount = anotherAmount;
	}
	
	public Boolean getDisplayAmountFlag() {
		return m_DisplayAmountFlag;
	}
	public void setDisplayAmountFlag(Boolean anotherDisplayAmountFlag) {
		m_DisplayAmountFlag = anotherDisplayAmountFlag;
	}
	
	public String getLanguage() {
		return m_Language;
	}
	public void setLanguage(String anotherLanguage) {
		m_Language = anotherLanguage;
	}
	
	public String getFunctionHint() {
		return m_FunctionHint;
	}
	public void setFunctionHint(String anotherFunctionHint) {
		m_FunctionHint = anotherFunctionHint;
	}
	
	// To Xml Mapping
	public XmlNode toXmlNode() {
		// The root is named sixml:Request whatever the function, and the namespace prefix is
		// declared on it so the sixml: names below resolve.
		XmlNode node = new XmlNode("sixml:Request");
		xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
		if (m_Function != null) xmlSetAttribute(node, "Function", m_Function);
		// Null fields are omitted rather than written empty, so parsing the result again leaves
		// them null; an empty sequence number read earlier comes back as "0".
		if (m_SequenceNumber != null) xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
		
		if (m_Amount != null) xmlAddChild(node, "sixml:Amount", m_Amount);
		// Written as 1 or 0, the only two values the XML constructor distinguishes.
		if (m_DisplayAmountFlag != null) xmlAddChild(node, "sixml:DisplayAmountFlag", m_DisplayAmountFlag ? "1" : "0");
		if (m_Language != null) xmlAddChild(node, "sixml:Language", m_Language);
		if (m_FunctionHint != null) xmlAddChild(node, "sixml:FunctionHint", m_FunctionHint);
		
		return node;
	}
}
